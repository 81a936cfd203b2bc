package com.common.common.act.v2;

import com.common.common.act.BaseAct;

import java.lang.ref.WeakReference;

/**
 * Knows the game's screen that is currently created. BaseAct registers itself when it is
 * created and leaves when it is destroyed; the reference is weak so a leaked screen is not kept.
 */
public class ActManager {
    private static volatile ActManager instance;

    private WeakReference<BaseAct> currentAct = new WeakReference<>(null);

    public static ActManager getInstance() {
        if (instance == null) {
            synchronized (ActManager.class) {
                if (instance == null) {
                    instance = new ActManager();
                }
            }
        }
        return instance;
    }

    public BaseAct getCurrentAct() {
        return currentAct.get();
    }

    public void setCurrentAct(BaseAct act) {
        currentAct = new WeakReference<>(act);
    }

    /** Forgets the act only if it is still the current one; a newer screen stays. */
    public void removeAct(BaseAct act) {
        if (currentAct.get() == act) {
            currentAct = new WeakReference<>(null);
        }
    }
}
