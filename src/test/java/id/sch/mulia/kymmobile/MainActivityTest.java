package id.sch.mulia.kymmobile;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsTheAccountAndTabsAndSendsTheToken() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        assertEquals("Budi Santoso", ((TextView) activity.findViewById(R.id.vUserName)).getText().toString());
        assertEquals(email, ((TextView) activity.findViewById(R.id.vUserEmail)).getText().toString());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tlUserProfileTabs);
        String[] names = {"Home", "Menu", "Account", "Notification"};
        assertEquals(names.length, tabs.getTabCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.token(email));
    }
}
