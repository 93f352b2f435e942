// Host driver: the part of Android that starts the app, played by Robolectric. It starts the server
// stand-in, launches the manifest's launcher activity in the app's own Application, follows each
// screen that the app starts, clicks what it is told to (as a user would) and prints the screen it
// reaches: the visible views with their ids and texts.
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Usage: mvn -q test-compile exec:java [-Dexec.args="CLICK ..."] where each CLICK is a view's id
 * name or text, clicked in turn once the screen settles (default: 确定 bt_jump, which agrees to the
 * privacy terms and skips the guide of a first start); a CLICK written id=text types the text into
 * that input instead; @code:PHONE stands for the newest unused SMS code that the stand-in sent to PHONE.
 */
public final class Start {

    private Start() {
    }

    public static void main(String[] args) {
        // Robolectric loads StartRun in its own class loader: the clicks travel as a property.
        System.setProperty("start.clicks", String.join("\n", args.length == 0 ? new String[]{"确定", "bt_jump"} : args));
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
