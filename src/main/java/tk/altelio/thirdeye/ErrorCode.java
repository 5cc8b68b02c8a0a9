package tk.altelio.thirdeye;

/**
 * Failure causes while starting the stream.
 */
enum ErrorCode
{
	// Failed to initialize socket.
	SocketInitFailed,

	// Failed to open camera.
	CameraOpenFailed,

	// Failed to initialize camera.
	CameraInitFailed,

	// Failed to start preview.
	PreviewStartFailed
}
