package tk.altelio.thirdeye;

/**
 * Lifecycle of the streaming service.
 */
enum StreamState
{
	// Service is in starting state.
	Starting,

	// Service is in started state.
	Started,

	// Service is in stopping state.
	Stopping,

	// Service is in stopped state.
	Stopped
}
