// Starts the app as its user would, with Robolectric as the host that runs it: the stand-in web
// service comes up on 127.0.0.1, the manifest's launcher activity is opened through its intent,
// and the screen that then shows is printed (title and texts). Run by the README's start command.
package stub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TartiService service = TartiService.start(0);
        System.setProperty("tarti.address", service.address());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0).get(0);
            Activity activity = open(info.activityInfo.name, launcher);
            // Each screen that hands on at once (the splash) is followed to the one that stays.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                activity = open(next.getComponent().getClassName(), next);
            }
            System.out.println("== " + activity.getTitle() + " ==");
            print(activity.findViewById(android.R.id.content));
        } finally {
            service.stop();
        }
    }

    private static Activity open(String name, Intent intent) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
