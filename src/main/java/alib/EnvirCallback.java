/*
 * Receives a command and its output through onRunCmd.
 */
package alib;

public interface EnvirCallback {
	void onRunCmd(String cmd, String out);
}
