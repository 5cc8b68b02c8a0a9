package tk.altelio.thirdeye;

/**
 * The ordinal matches the position stored as OPTIMIZED_FOR.
 */
enum OptimizeTarget
{
	// Windows.
	Windows,

	// Mac.
	Mac
}
