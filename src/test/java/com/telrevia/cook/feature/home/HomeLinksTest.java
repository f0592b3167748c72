package com.telrevia.cook.feature.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.notch.CallLabels;
import app.notch.PageManager;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.Models.WhatsNewFeatureModel;
import com.zentenix.notchscreenview.activity.WechatReturnActivityTest;
import com.zentenix.notchscreenview.activity.WhatsUseActivity;
import cook.feature.account.ui.CookAccountActivity;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home behind the official-build gate: the what's-new preview and the links its views name. */
@RunWith(RobolectricTestRunner.class)
public class HomeLinksTest {
    private ActivityController<MainActivity> home;

    @Before
    public void passTheOfficialBuildGate() {
        CallLabels.INSTANCE.setAutoColorFlag(true);
        // Frames come as the clock moves on: the home's carousel and orb animate for good.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void restore() throws ReflectiveOperationException {
        // Closed as the user leaves it: a resumed home keeps taking the island's teardown notices.
        home.pause().stop().destroy();
        CallLabels.INSTANCE.setAutoColorFlag(null);
        WechatReturnActivityTest.redetectDevice();
    }

    private MainActivity startHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return home.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static String shownHeading(ViewPager2 pager) {
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        View page = pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        return ((TextView) page.findViewById(R.id.txt_Heading)).getText().toString();
    }

    @Test
    public void aWhatsNewRowOpensItsPreviewWhichPages() {
        MainActivity home = startHome();
        home.findViewById(R.id.cookRootNavNew).performClick();
        idle();
        List<WhatsNewFeatureModel> features = WhatsUseActivity.Companion.getWhatsNewFeatures(home);
        RecyclerView list = home.findViewById(R.id.recyclerWhatsnewHome);
        list.getChildAt(1).findViewById(R.id.layoutWhatScreen).performClick();
        idle();
        ViewPager2 pager = home.findViewById(R.id.viewpagerWhatsNew);
        assertEquals(home.getString(features.get(1).getTitleWhatsRes()), shownHeading(pager));
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        idle();
        assertEquals(home.getString(features.get(2).getTitleWhatsRes()), shownHeading(pager));

        // A feature button above the list opens its own fixed page of the preview.
        home.onBackPressed();
        home.findViewById(R.id.cookWhatsTripleFeature).performClick();
        idle();
        View preview = (View) PageManager.stacksByActivity.get(home).pages.peek();
        assertEquals("三岛模式", shownHeading(preview.findViewById(R.id.viewpagerWhatsNew)));
    }

    @Test
    public void theHomesLinkViewsRunTheirHandlers() {
        ShadowBuild.setManufacturer("Xiaomi");
        MainActivity home = startHome();
        home.findViewById(R.id.cookHomeDesignerPage).performClick();
        Intent theme = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.thememanager", theme.getPackage());
        assertTrue(theme.getDataString().startsWith("theme://zhuti.xiaomi.com/detail/share/"));

        home.findViewById(R.id.cookRootMyOfficialWebsite).performClick();
        assertEquals("https://website.example/", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.cookRootMyFiling).performClick();
        assertEquals("https://beian.miit.gov.cn/", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.cookRootMyAccountRow).performClick();
        assertEquals(CookAccountActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The contact header opens the group rows; a group opens its QQ card, or without QQ copies its number.
        View groups = home.findViewById(R.id.cookRootMyContactGroups);
        home.findViewById(R.id.cookRootMyContactHeader).performClick();
        assertEquals(View.VISIBLE, groups.getVisibility());
        home.findViewById(R.id.cookRootMyQqGroup3).performClick();
        assertEquals("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=10000003&card_type=group"
                + "&source=qrcode", shadowOf(home).getNextStartedActivity().getDataString());
        shadowOf(home.getApplication()).checkActivities(true);
        home.findViewById(R.id.cookRootMyQqGroup9).performClick();
        ClipboardManager clipboard = home.getSystemService(ClipboardManager.class);
        assertEquals("10000009", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制QQ群号", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.cookHomeWelcomeVip).performClick();
        Dialog plans = ShadowDialog.getLatestDialog();
        assertTrue(plans.isShowing());
        assertTrue(plans.findViewById(R.id.cookOnlineLifetimeRow) != null);
    }

    /** The triple notch card's button opens the triple notch settings, not the Siri tab. */
    @Test
    public void theTripleCardsButtonOpensTheTripleNotchSettings() {
        MainActivity home = startHome();
        home.findViewById(R.id.cookRootNavNew).performClick();
        idle();
        home.findViewById(R.id.cookWhatsTripleFeature).performClick();
        idle();
        View preview = (View) PageManager.stacksByActivity.get(home).pages.peek();
        ViewPager2 pager = preview.findViewById(R.id.viewpagerWhatsNew);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView.findViewById(R.id.btnLayout).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals("settings.other_notch", settings.getStringExtra("cook_home_peer_page"));
        assertEquals("highlight_triple", settings.getStringExtra("highlight_layout_name"));
    }
}
