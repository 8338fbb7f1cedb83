package com.wellerix.todopro.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.onboarding.AddTaskActivity;
import com.wellerix.todopro.onboarding.FamProdActivity;
import com.wellerix.todopro.onboarding.FinishOnboardingActivity;
import com.wellerix.todopro.onboarding.PremiumPlanActivity;
import com.wellerix.todopro.onboarding.PremiumPlanInitialActivity;
import com.wellerix.todopro.onboarding.ProdChallengesActivity;
import com.wellerix.todopro.onboarding.WelcomeActivity;
import com.wellerix.todopro.onboarding.WhenCanYouPlanAct;
import com.wellerix.todopro.ui.lists.MainActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskEditActivityOE;
import com.wellerix.todopro.util.WellerixPref;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syncserver.SyncServer;

public class OnboardingTest extends AppTest {
    private SyncServer server;
    private JSONObject account;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        account = TestServer.createAccount(server, "fay@example.com", "secret11");
        assertTrue(TestServer.signIn("fay@example.com", "secret11"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newAccountGoesThroughTheTourItsAnswersReachTheServer() throws Exception {
        Activity main = Screens.launcher();
        WellerixPref pref = new WellerixPref(main);
        assertTrue(Screens.until(pref::getRegister, 20)); // the server has no answers from this account yet
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_lists);
        Screens.settle();

        Activity welcome = Screens.open(main, WelcomeActivity.class);
        ProdChallengesActivity challenges = next(welcome, R.id.iv_hand, ProdChallengesActivity.class);
        for (int bar : new int[] {R.id.sb_range_1, R.id.sb_range_2, R.id.sb_range_3, R.id.sb_range_4}) drag(challenges.findViewById(bar));
        assertTrue(pref.getOrganizing() > 0);
        FamProdActivity familiar = next(challenges, R.id.iv_hand, FamProdActivity.class);
        tap(familiar, R.id.bt_fam);
        assertEquals(3, pref.getProdFam());
        WhenCanYouPlanAct when = next(familiar, R.id.iv_hand, WhenCanYouPlanAct.class);
        tap(when, R.id.bt_after_wake);
        AddTaskActivity firstTask = next(when, R.id.iv_hand, AddTaskActivity.class);
        assertTrue(Screens.until(() -> !pref.getRegister(), 20)); // the answers were sent
        String token = TestServer.call(server, "jwtLogin", "sessionToken", account.getString("sessionToken"), "username", "fay@example.com").getString("token");
        JSONObject meta = TestServer.call(server, "getMetaData", "token", token);
        assertEquals("3", meta.optString("productivity_familiarity"));

        ((EditText) firstTask.findViewById(R.id.et_nametask)).setText("Plan the week");
        TaskEditActivityOE editor = next(firstTask, R.id.bt_add_task, TaskEditActivityOE.class);
        assertEquals("Plan the week", TodoTask.todoTaskForTaskId(editor.getIntent().getStringExtra("TASK_ID")).name);
        editor.findViewById(R.id.edit_task_star).performClick();
        editor.finish();
        Screens.back(editor);
        PremiumPlanInitialActivity intro = next(firstTask, R.id.bt_skip_task, PremiumPlanInitialActivity.class);
        PremiumPlanActivity plans = next(intro, R.id.iv_hand, PremiumPlanActivity.class);
        FinishOnboardingActivity done = next(plans, R.id.iv_hand, FinishOnboardingActivity.class);
        tap(done, R.id.remind);
        assertTrue(done.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertFalse(pref.getRegister());
        assertTrue(done.getSharedPreferences("apprater", 0).getLong("date_firstlaunch", 0) > System.currentTimeMillis());
    }

    /** Waits for the view the screen shows last, taps it and brings up the screen that opens. */
    private static <T extends Activity> T next(Activity screen, int view, Class<T> type) throws Exception {
        tap(screen, view);
        assertTrue(type.getSimpleName() + " not opened", Screens.until(() -> shadowOf(screen).peekNextStartedActivity() != null, 20));
        return Screens.open(screen, type);
    }

    private static void tap(Activity screen, int id) throws Exception {
        View view = screen.findViewById(id);
        assertTrue(Screens.until(view::isShown, 20));
        Screens.settle();
        view.performClick();
        Screens.settle();
    }

    /** A finger drag along a slider, to its middle. */
    private static void drag(View bar) throws Exception {
        assertTrue(Screens.until(bar::isShown, 20));
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 1, 0));
        Screens.settle();
    }
}
