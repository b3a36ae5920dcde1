package com.lorlatia.make24;

import com.robinhood.ticker.TickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here, as the launcher would, and prints what the home
 * screen shows. Not one of the tests: run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTest {

    @Test
    public void start() {
        MainActivity main = launch();
        System.out.println("Home screen of " + main.getString(R.string.app_name));
        System.out.println("  hints:     " + ((TickerView) main.findViewById(R.id.hintCount)).getText());
        System.out.println("  stars:     " + ((TickerView) main.findViewById(R.id.starCount)).getText()
                + "  " + text(main, R.id.starText));
        System.out.println("  rank:      " + text(main, R.id.skillValue));
        System.out.println("  remaining: " + text(main, R.id.remainingValue));
        System.out.println("  version:   " + text(main, R.id.versionValue));
    }
}
