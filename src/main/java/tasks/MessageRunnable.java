package tasks;

import br.com.telretia.painel.MainActivity;

/**
 * A script for the page, posted to the UI thread. Kind 1 evaluates it in the activity's WebView.
 */
public final class MessageRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final String script;

    public MessageRunnable(MainActivity activity, int kind, String script) {
        this.activity = activity;
        this.kind = kind;
        this.script = script;
    }

    @Override
    public final void run() {
        // Dropped once the activity is destroyed: the WebView may be gone.
        if (!activity.isDestroyed) activity.web.evaluateJavascript(script, null);
    }
}
