package unnamed;

import android.content.Context;

/**
 * Process-wide record of which part of the program is running, set up once by the Application.
 */
public class AppStateManager {

    public enum State {
        APP
    }

    private static AppStateManager instance;

    private State state;

    public static void init(Context context) {
        instance = new AppStateManager();
    }

    public static AppStateManager getInstance() {
        return instance;
    }

    public void setState(State state) {
        this.state = state;
    }
}
