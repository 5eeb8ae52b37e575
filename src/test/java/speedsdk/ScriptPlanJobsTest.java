package speedsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static speedsdk.Screen.idle;
import static speedsdk.Screen.text;
import static speedsdk.Screen.touch;
import static speedsdk.Screen.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.script.view.ScriptListView;
import app.zalrevel.MovableDialogView;

import com.obrevex.gamescript.bean.PlantBean;
import com.obrevex.gamescript.manager.PlantPlayManager;
import com.obrevex.speedlib.api.AiShouYou;
import com.obrevex.speedlib.bean.SpeedBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import plan.PlantManager;

/** The script plans' jobs, run from the floating ball's panel. */
@RunWith(RobolectricTestRunner.class)
public class ScriptPlanJobsTest {

    /**
     * Down positions the game view has received, as whole raw pixels "x,y", in the order they
     * came.
     */
    private Activity activity;
    private final List<String> taps = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before the activity is built, so nothing made here meets SDK state left by an
        // earlier test.
        Screen.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        View game = new View(activity);
        game.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                taps.add((int) event.getRawX() + "," + (int) event.getRawY());
            }
            // Returning true on the down keeps the rest of each gesture coming to this view.
            return true;
        });
        activity.setContentView(game);
        // Only the fifth switch is on; the engine, day-time, clock-time and H5 switches stay off.
        AiShouYou.setSpeedBean(new SpeedBean(false, false, false, false, true));
    }

    private View window() {
        // The ball's dialog; its decor view holds whichever of the ball, the panel or the control
        // bar is showing.
        return AiShouYou.mCacheDialog.getWindow().getDecorView();
    }

    private ScriptListView openPanel() {
        AiShouYou.showFloatingView(activity);
        idle();
        // A touch at 10,10 that moves 0,0 is a tap, which opens the panel; any move would drag the
        // ball instead.
        touch(window(), 10, 10, 0, 0);
        return Screen.find(window(), v -> v instanceof ScriptListView);
    }

    private ScriptListView createPlan() {
        ScriptListView list = openPanel();
        list.createButton.performClick();
        idle();
        return list;
    }

    /** A control bar button, by its caption. */
    private void press(String caption) {
        ((View) text(window(), caption).getParent()).performClick();
        idle();
    }

    private void pressClose() {
        // Close and play are both clickable images; close is the one with a drawable.
        Screen.find(window(), v -> v instanceof ImageView && v.hasOnClickListeners() && ((ImageView) v).getDrawable() != null).performClick();
        idle();
    }

    private void pressPlay() {
        Screen.find(window(), v -> v instanceof ImageView && v.hasOnClickListeners() && ((ImageView) v).getDrawable() == null).performClick();
        idle();
    }

    /** What a drawn frame does: the views' pre-draw work (Robolectric draws none here). */
    private void frame() {
        window().getViewTreeObserver().dispatchOnPreDraw();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        latestDialog().getButton(button).performClick();
        idle();
    }

    private static List<EditText> fields(Dialog dialog) {
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        return fields;
    }

    private static void collect(View view, List<EditText> fields) {
        // Depth-first in child order, so fields come in layout order: in plan settings 0 is the
        // name, 1 the repeat count, 2 the interval.
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /** The point markers' windows on screen, shown or hidden. */
    private List<View> markers() {
        List<View> markers = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // The ball's window is left out, and the activity's root holds no MovableDialogView,
            // so only marker windows remain.
            if (root != window() && Screen.find(root, v -> v instanceof MovableDialogView) != null) {
                markers.add(root);
            }
        }
        return markers;
    }

    /** The marker of the point with the given number. */
    private View marker(String num) {
        for (View root : markers()) {
            if (text(root, num) != null) {
                return Screen.find(root, v -> v instanceof MovableDialogView);
            }
        }
        // Null when no marker shows that number, as after its point is removed.
        return null;
    }

    /** Creates a plan with one more point than given, saves it with "保存" and closes the bar. */
    private void createAndSave(int morePoints) {
        createPlan();
        for (int i = 0; i < morePoints; i++) {
            press("点位");
        }
        press("保存");
        // Closing after a save asks nothing, so no dialog needs answering here.
        answer(AlertDialog.BUTTON_POSITIVE);
        pressClose();
    }

    private static List<String> names(ScriptListView list) {
        List<String> names = new ArrayList<>();
        list.adapter.plans.forEach(plan -> names.add(plan.plantName));
        return names;
    }

    private TextView row(ScriptListView list, String name) {
        // Idles first so a list change just made has reached the rows.
        idle();
        return text(list.listView, name);
    }

    @Test
    public void createdPlanOpensTheBarAndSavedPlansSurviveARestart() {
        ScriptListView list = openPanel();
        assertEquals(View.VISIBLE, text(list, "未创建方案").getVisibility());
        text(list, "创建新方案").performClick();
        idle();
        PlantBean plant = PlantManager.getInstance().getCurrentPlant();
        assertEquals("默认方案1", plant.plantName);
        // A new plan's first point is 540,960.
        assertEquals(540f, plant.clickPointBeans.get(0).pointX, 0f);
        assertEquals(960f, plant.clickPointBeans.get(0).pointY, 0f);
        assertEquals(1, markers().size());
        assertNotNull("the control bar is up", text(window(), "点位"));

        pressClose();
        // The positive answer saves the plan, as the reopened panel then lists it.
        assertEquals("方案未保存", shadowOf(latestDialog()).getTitle().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(markers().isEmpty());
        assertNull("the ball is back", text(window(), "点位"));

        ScriptListView restarted = openPanel();
        assertEquals(View.GONE, text(restarted, "未创建方案").getVisibility());
        assertNotNull(row(restarted, "默认方案1"));
    }

    @Test
    public void pointsAreAddedDraggedShownAndHidden() {
        createPlan();
        press("点位");
        assertEquals(2, markers().size());
        // Point 2 also starts at 540,960; a drag of 100,-200 leaves it at 640,760.
        touch(marker("2"), 5, 5, 100, -200);
        assertEquals(640f, PlantManager.getInstance().getCurrentPlant().clickPointBeans.get(1).pointX, 0f);
        assertEquals(760f, PlantManager.getInstance().getCurrentPlant().clickPointBeans.get(1).pointY, 0f);

        press("显示");
        // Lets the pre-draw pass run so the bar shows the caption the next press looks for; the
        // same holds below.
        frame();
        assertNotNull(text(window(), "隐藏"));
        press("隐藏");
        for (View marker : markers()) {
            assertEquals(View.GONE, marker.getVisibility());
        }
        frame();
        press("显示");
        for (View marker : markers()) {
            assertEquals(View.VISIBLE, marker.getVisibility());
        }
    }

    @Test
    public void holdingAMarkerRemovesItsPointAndSavingStoresThePlanWithoutIt() throws Exception {
        createPlan();
        press("点位");
        hold(marker("1"));
        assertEquals(1, markers().size());
        assertNull(marker("1"));
        // The remaining point keeps number 2; removal renumbers nothing.
        assertEquals(2, PlantManager.getInstance().getCurrentPlant().clickPointBeans.get(0).num);

        press("保存");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, PlantManager.getInstance().loadPlant(activity, "默认方案1").clickPointBeans.size());

        // With repeat 0 a plan plays until stopped, so the second pressPlay stops it.
        PlantManager.getInstance().getCurrentPlant().repeat = 0;
        pressPlay();
        hold(marker("2"));
        assertEquals("kept while playing", 1, markers().size());
        assertEquals(1, PlantManager.getInstance().getCurrentPlant().clickPointBeans.size());
        pressPlay();
        // Waits for the run to end so it doesn't outlive the test.
        waitUntil(() -> !PlantPlayManager.get().isRunning());
    }

    private void hold(View marker) {
        long now = SystemClock.uptimeMillis();
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper by the long-press timeout lets the long press fire before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        // The up keeps the down's start time, so both belong to one gesture.
        marker.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    @Test
    public void aNewPlanNeverTakesASavedPlansName() {
        createPlan();
        press("点位");
        press("方案");
        fields(latestDialog()).get(0).setText("默认方案2");
        answer(AlertDialog.BUTTON_POSITIVE);
        press("保存");
        answer(AlertDialog.BUTTON_POSITIVE);
        pressClose();

        createPlan();
        // 默认方案2 is already taken by the renamed plan, so the new one skips to 3.
        assertEquals("默认方案3", PlantManager.getInstance().getCurrentPlantName());
        press("保存");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, PlantManager.getInstance().loadPlant(activity, "默认方案2").clickPointBeans.size());
    }

    @Test
    public void planSettingsRenameAndRefuseADuplicate() {
        createAndSave(0);
        ScriptListView list = createPlan();
        press("保存");
        answer(AlertDialog.BUTTON_POSITIVE);

        press("方案");
        AlertDialog settings = latestDialog();
        List<EditText> fields = fields(settings);
        fields.get(0).setText("默认方案1");
        answer(AlertDialog.BUTTON_POSITIVE);
        // A name another saved plan has is refused with a toast, and the dialog stays open.
        assertEquals("方案名称已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isShowing());

        fields.get(0).setText("刷图");
        fields.get(1).setText("3");
        fields.get(2).setText("500");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(settings.isShowing());
        PlantBean plant = PlantManager.getInstance().getCurrentPlant();
        assertEquals("刷图", plant.plantName);
        assertEquals(3, plant.repeat);
        assertEquals(500, plant.interval);
        assertNotNull(PlantManager.getInstance().loadPlant(activity, "刷图"));
        // Renaming moves the saved plan; nothing remains under the old name.
        assertNull(PlantManager.getInstance().loadPlant(activity, "默认方案2"));
        // The renamed plan keeps its place in the list.
        assertEquals(List.of("默认方案1", "刷图"), names(list));
    }

    @Test
    public void closingAsksOnlyForUnsavedChangesAndSaveAsKeepsBoth() {
        ScriptListView list = createPlan();
        press("保存");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, PlantManager.getInstance().loadPlant(activity, "默认方案1").clickPointBeans.size());
        assertEquals(List.of("默认方案1"), names(list));
        pressClose();
        assertNull("closed without a question", text(window(), "点位"));

        touch(window(), 10, 10, 0, 0);
        ((View) row(list, "默认方案1").getParent()).performClick();
        idle();
        // A row click shows a popup; clicking its content brings the plan back into the control
        // bar.
        list.popupWindow.getContentView().performClick();
        idle();
        press("点位");
        pressClose();
        AlertDialog ask = latestDialog();
        fields(ask).get(0).setText("副本");
        // The neutral button saves under the typed name and leaves the original as it was: one
        // point there, two in the copy.
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(ask.isShowing());
        assertEquals(1, PlantManager.getInstance().loadPlant(activity, "默认方案1").clickPointBeans.size());
        assertEquals(2, PlantManager.getInstance().loadPlant(activity, "副本").clickPointBeans.size());
        assertEquals(List.of("默认方案1", "副本"), names(list));
    }

    @Test
    public void openingAPlanSwapsTheMarkersAndDeletingKeepsTheSelection() {
        createAndSave(0);
        createAndSave(1);
        ScriptListView list = openPanel();
        ((View) row(list, "默认方案1").getParent()).performClick();
        idle();
        assertEquals(1, markers().size());
        ((View) row(list, "默认方案2").getParent()).performClick();
        idle();
        assertEquals(2, markers().size());
        assertEquals("默认方案2", PlantManager.getInstance().getCurrentPlantName());

        ViewGroup firstRow = (ViewGroup) row(list, "默认方案1").getParent();
        firstRow.getChildAt(1).performClick();
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(row(list, "默认方案1"));
        assertNull(PlantManager.getInstance().loadPlant(activity, "默认方案1"));
        // Deleting the row above moves the open plan from index 1 to 0, still selected.
        assertEquals("the open plan stays selected", 0, list.adapter.getSelectedIndex());
        assertEquals(2, markers().size());

        ((ViewGroup) row(list, "默认方案2").getParent()).getChildAt(1).performClick();
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Deleting the open plan clears its markers and the current plan.
        assertTrue(markers().isEmpty());
        assertNull(PlantManager.getInstance().getCurrentPlant());
        assertEquals(View.VISIBLE, text(list, "未创建方案").getVisibility());
    }

    @Test
    public void playTapsEachPointInOrderAndStops() throws Exception {
        ScriptListView list = createPlan();
        press("点位");
        PlantBean plant = PlantManager.getInstance().getCurrentPlant();
        // Each tap lands 39 px right of and below its point: 540,960 taps at 579,999 and 100,700
        // at 139,739.
        plant.clickPointBeans.get(1).pointX = 100;
        plant.clickPointBeans.get(1).pointY = 700;
        plant.repeat = 2;
        plant.interval = 10;
        pressPlay();
        waitUntil(() -> !PlantPlayManager.get().isRunning() && taps.size() == 4);
        // The pause gives any extra tap time to show before the exact list is checked.
        Thread.sleep(200);
        idle();
        assertEquals(List.of("579,999", "139,739", "579,999", "139,739"), taps);

        plant.repeat = 0;
        pressPlay();
        pressPlay();
        waitUntil(() -> taps.size() >= 6);
        list.createButton.performClick();
        assertEquals("方案正在执行，不可创建", ShadowToast.getTextOfLatestToast());
        pressPlay();
        Thread.sleep(300);
        idle();
        int count = taps.size();
        // A second count 300 ms later that matches the first shows no tap came after the stop.
        Thread.sleep(300);
        idle();
        assertEquals("stopped", count, taps.size());
        assertFalse(PlantPlayManager.get().isRunning());
    }
}
