/*
 * Runnable that calls hideSystemBars on the window of the system-UI visibility listener that
 * scheduled it.
 */
package app.webview;

public class HideBarsAfterUiChange implements Runnable
{
	public final SystemUiVisibilityListener listener;

	public HideBarsAfterUiChange(SystemUiVisibilityListener listener) { this.listener = listener; }

	@Override
	public void run() {
		listener.window.hideSystemBars();
	}
}
