package com.eh.jm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.backend.BackendServer;
import com.eh.jm.app.MainActivity;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.user.User;
import com.eh.shared.appmanager.user.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: the backend stand-in (one per JVM, on 127.0.0.1:8089 and :80 for the
 * forum hosts), the app's start as the launcher does it, and waiting for the app's background
 * work.
 */
public final class AppTestSupport {

    private static boolean started;

    private AppTestSupport() {
    }

    public static synchronized void startBackend() {
        if (!started) {
            started = true;
            try {
                BackendServer.start(8089, 80);
            } catch (java.io.UncheckedIOException e) {
                // Another test JVM on this machine already serves these ports.
            }
        }
    }

    /** Forgets the process-wide state a previous test's app left (Robolectric keeps statics). */
    public static void resetApp() {
        finishBackgroundWork();
        DBAdapter.closeDBAdapter();
        UserManager.user = null;
    }

    /** Lets the background tasks a previous test started end before its database is closed. */
    private static void finishBackgroundWork() {
        try {
            Field field = DatabaseAsyncTask.class.getDeclaredField("EXECUTOR");
            field.setAccessible(true);
            ((ExecutorService) field.get(null)).submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(10, TimeUnit.SECONDS);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            long end = System.currentTimeMillis() + 10000;
            while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the callable gives a non-null result (at most 20 s). */
    public static <T> T waitFor(Callable<T> result) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                T value = result.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out waiting");
    }

    /** The activity the given one starts next, once its background work has started it. */
    public static Intent nextStartedActivity(final Activity from) {
        return waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(from).getNextStartedActivity();
            }
        });
    }

    /** Starts the app as the launcher does and returns the first screen it opens, shown. */
    public static Activity launchApp() {
        startBackend();
        resetApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return show(nextStartedActivity(main));
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity show(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the app's database and signs a user in as the login keeps one: a user row and its ids
     * in the preferences. The caller may set more fields and save again.
     */
    public static User signIn(int sUserId, String email) {
        startBackend();
        resetApp();
        User user = UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(RuntimeEnvironment.getApplication()));
        user.sUserId = sUserId;
        user.email = email;
        UserManager.save();
        UserManager.signIn();
        return UserManager.user;
    }

    /** The non-empty texts of the shown text views under view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
