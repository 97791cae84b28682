package com.cyveto.coplay.common;

public final class LoadState {

    private int flags;

    /*
        1 - loading, 2 - done.
     */
    private int state;

    /*
        Start record time when set state.
     */
    private long startTime;

    /*
        Elapsed time between start time and all flags has been set.
     */
    private long elapsed;

    private void reset() {
        flags = 0;
        elapsed = 0;
        startTime = System.currentTimeMillis();
    }

    public final void setState(int state) {
        reset();
        this.state = state;
    }

    public final void setStateLoading() {
        reset();
        this.state = 1;
    }

    public final void setStateDone() {
        reset();
        this.state = 2;
    }

    /*
        Extra method to record elapsed time.
     */
    public final void recordElapsed() {
        flags = state;
        elapsed = System.currentTimeMillis() - startTime;
    }

    /**
     * @param s
     * @return Has specific state ?
     */
    public final boolean hasState(int s) {
        return state == s;
    }

    /**
     * Add a flag for current state.
     *
     * @param f
     */
    public final void addFlag(int f) {
        flags |= f;
        if (isAllFlagsSet()) {
            elapsed = System.currentTimeMillis() - startTime;
        }
    }

    /**
     * @return 总共有多少个标志位，全部设置后，才能正确地结束正在进行的任务，
     *      这时才返回 true。
     */
    public final boolean isAllFlagsSet() {
        return flags == state;
    }
}
