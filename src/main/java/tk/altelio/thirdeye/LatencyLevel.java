/*
 * Four latency levels, declared from High down to VeryLow.
 */
package tk.altelio.thirdeye;

enum LatencyLevel
{
	High,

	Normal,

	Low,

	VeryLow
}
