package com.norrivan;

import java.util.TimerTask;

/**
 * Timer callback that marks the start delay as elapsed, then runs the start count with
 * InjectActivity.instance as context.
 */
class DelayedStartTask extends TimerTask {
    @Override
    public void run() {
        InjectActivity.instance.delayElapsed = true;
        AssistantManager.getInstance().countStart(InjectActivity.instance);
    }
}
