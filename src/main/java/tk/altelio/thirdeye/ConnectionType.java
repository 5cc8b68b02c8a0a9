/*
 * Enum of connection types; WiFi is its only constant.
 */
package tk.altelio.thirdeye;

enum ConnectionType
{
	// WiFi.
	WiFi
}
