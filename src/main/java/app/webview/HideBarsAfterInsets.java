/*
 * Runnable that re-hides the system bars for the window of the insets listener that posted it.
 */
package app.webview;

public class HideBarsAfterInsets implements Runnable
{
	public final WindowInsetsListener listener;

	public HideBarsAfterInsets(WindowInsetsListener listener) { this.listener = listener; }

	@Override
	public void run() {
		listener.window.hideSystemBars();
	}
}
