/*
 * Runs the app's launch path on the JVM without a device. main starts the local TV API server and
 * routes HTTP through it, then runs Host as a single Robolectric test and exits with a code taken
 * from the JUnit result. Host.run resolves the launcher activity and builds it with a
 * launcher-style intent. It drains the main looper, prints the screen, then follows the next
 * intent that activity started, until one starts nothing. The server is started before JUnit runs
 * and stopped only after it returns.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import tvapi.TvApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host: the Application comes from the manifest, the
 * launcher activity is started the way the launcher starts it, and every activity the app starts
 * after it is followed. Once the main looper has settled, it prints what each screen shows. The
 * TV API stand-in answers the app's API hosts through the JVM proxy setting.
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        // Must be set before JUnitCore creates the Robolectric runner below, which reads it from
        // the system properties.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        TvApiServer server = TvApiServer.start();
        server.useAsProxy();
        // A failing test does not throw here; its failure is collected in the Result, and only the
        // traces are printed below.
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // Exit code 0 only when Host.run passed, so a script can tell the outcome from the process
        // status.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Nested so JUnitCore can run it as an ordinary test class; the runner has built the
     * Application from the manifest before run starts.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + context.getClass().getName());
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            // If the manifest declares no launcher activity, get(0) below throws
            // IndexOutOfBoundsException; with several, the first one returned is used.
            List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
            Intent intent = new Intent(main).setClassName(context, launchers.get(0).activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Each pass creates, starts and resumes one activity, then takes the next intent it
            // started; a chain of activities that keep starting one another keeps this loop going.
            while (intent != null) {
                // Each followed intent must name an explicit component, since getComponent() is
                // null for an implicit one.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                settle();
                print(activity);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }

        /**
         * Drains the main looper ten times with 200 ms of real time between rounds, about two
         * seconds in all, so results posted from background threads are handled before printing.
         */
        private static void settle() throws InterruptedException {
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(200);
            }
            // One more drain after the last sleep, so anything posted during it also runs.
            shadowOf(Looper.getMainLooper()).idle();
        }

        private static void print(Activity activity) {
            System.out.println();
            System.out.println("Activity: " + activity.getClass().getName()
                    + (activity.isFinishing() ? " (finishing)" : " (resumed)"));
            if (activity instanceof FragmentActivity) {
                printFragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), "  ");
            }
            System.out.println("  Texts:");
            printTexts(activity.getWindow().getDecorView());
        }

        /**
         * Recurses only into visible fragments, so the children of a hidden fragment are skipped
         * as well; each level adds two spaces of indent.
         */
        private static void printFragments(List<Fragment> fragments, String indent) {
            for (Fragment fragment : fragments) {
                if (fragment.isVisible()) {
                    System.out.println(indent + "Fragment: " + fragment.getClass().getName());
                    printFragments(fragment.getChildFragmentManager().getFragments(), indent + "  ");
                }
            }
        }

        /**
         * Walks the view tree depth first in child order; a view that is not shown cuts off its
         * whole subtree, and empty texts are skipped.
         */
        private static void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("    " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
