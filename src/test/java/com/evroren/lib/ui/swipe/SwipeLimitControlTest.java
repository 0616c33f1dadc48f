package com.evroren.lib.ui.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.limit.SwipeLimit;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.utils.gson.AppGson;
import com.velrotor.ui.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** The swipe-limit rules: which reset rule is active for whom, when a user is held, and when the count starts over. */
public class SwipeLimitControlTest extends AppTestBase {

    private final SwipeLimitControl control = SwipeLimitControl.getInstance();
    private Activity activity;

    @Before
    public void rules() {
        // Men: reset01 holds all day (hours 0..23), limit 5. Women: reset01 never holds (from hour 24), so reset02,
        // limit 3, is active all day.
        SettingManager.getInstance().setUpdateResponse(AppGson.getInstance().getGson().fromJson("{\"swipes_limit\":{"
                + "\"male\":{\"reset01\":{\"limit\":5,\"time\":\"00:00\"},\"reset02\":{\"limit\":1,\"time\":\"24:00\"}},"
                + "\"female\":{\"reset01\":{\"limit\":9,\"time\":\"24:00\"},\"reset02\":{\"limit\":3,\"time\":\"00:00\"}}}}",
                UpdateResponse.class));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static CurrentUser user(String id, String gender, int vip) {
        CurrentUser u = new CurrentUser();
        u.set_id(id);
        u.setGender(gender);
        u.setIs_vip(vip);
        return u;
    }

    private boolean limitOpened() {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(AdSwipeLimitActv.class.getName());
    }

    @Test
    public void activeRuleAndLimitFollowTheUsersGender() {
        CurrentUser man = user("m1", "male", 0);
        CurrentUser woman = user("w1", "female", 0);
        assertEquals(5, control.getCurrentRule(man).getLimit());
        assertEquals(3, control.getCurrentRule(woman).getLimit());
        assertEquals(5, control.getMaxLimit(man));
        assertEquals(3, control.getMaxLimit(woman));

        // A man past the women's limit but under his own goes on swiping.
        assertFalse(control.isSwipeLimitActive(activity, man, 4));
        assertFalse(limitOpened());
        assertTrue(control.isSwipeLimitActive(activity, man, 5));
        assertTrue(limitOpened());

        assertFalse(control.isSwipeLimitActive(activity, woman, 2));
        assertTrue(control.isSwipeLimitActive(activity, woman, 3));
        assertTrue(limitOpened());

        // A VIP is never held.
        assertFalse(control.isSwipeLimitActive(activity, user("v1", "male", 1), 50));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void countStartsOverAfterADayOrWhenTheRuleChanges() {
        CurrentUser woman = user("w2", "female", 0);
        UpdateResponse.ResetRule active = control.getCurrentRule(woman);

        // Within the day and under the same rule, the stored count holds her back.
        SettingManager.getInstance().setCurrentSwipes(new SwipeLimit(System.currentTimeMillis() - 3600000L, active, 3, woman));
        assertTrue(control.isSwipeLimitActive(activity, woman));
        assertEquals(3, control.getSwipes(woman));

        // 24 hours after the first swipe the count starts again at 1.
        SettingManager.getInstance().setCurrentSwipes(new SwipeLimit(System.currentTimeMillis() - SwipeLimitControl.DAY_24, active, 3, woman));
        assertFalse(control.isSwipeLimitActive(activity, woman));
        assertEquals(1, control.getSwipes(woman));

        // A count made under the other rule starts again at 1 as well.
        UpdateResponse.ResetRule other = SettingManager.getInstance().getUpdateResponse().getSwipes_limit().getFemale().getReset01();
        SettingManager.getInstance().setCurrentSwipes(new SwipeLimit(System.currentTimeMillis() - 3600000L, other, 3, woman));
        assertFalse(control.isSwipeLimitActive(activity, woman));
        assertEquals(1, control.getSwipes(woman));
        assertEquals(active.getTime(), SettingManager.getInstance().getCurrentSwipes(woman).getRule().getTime());
    }
}
