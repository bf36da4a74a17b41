/*
 * Runs a flat state machine on the main thread's Handler: subclasses create State objects, choose
 * one with setInitialState, then call start, after which every sent message goes to the current
 * state's processMessage. A state requests a change with transitionTo, which only records the
 * target; the switch (exit, enter, then replay of deferred messages) runs after the current
 * message has been handled. setInitialState must come before start, because the init message calls
 * enter on the initial state. After stop, later messages are ignored until start is called again.
 */
package com.velnenor.extmonitorapp.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class StateMachine {
    private static final String TAG = StateMachine.class.getSimpleName();
    /**
     * Internal command codes: any message with what -1 quits whatever its obj, while init also
     * requires the private sentinel object.
     */
    private static final int SM_QUIT_CMD = -1;
    private static final int SM_INIT_CMD = -2;

    private final SmHandler mSmHandler;
    private State mState;

    protected StateMachine() {
        // All handling runs on the main looper, so state callbacks execute on the UI thread, one
        // message at a time.
        Looper looper = Looper.getMainLooper();

        mSmHandler = new SmHandler(looper, this);
    }

    public void start() {
        if (mSmHandler == null) return;

        // Init jumps to the front of the queue, so messages sent before start are handled after it
        // and still reach the initial state.
        mSmHandler.completeConstruction();
    }

    public void stop() {
        if (mSmHandler == null) return;

        // Quit also jumps the queue; messages still queued behind it meet an unconstructed machine
        // and are dropped.
        mSmHandler.quitNow();
    }

    protected final void setInitialState(State initialState) {
        mSmHandler.setInitialState(initialState);
    }

    /**
     * Only records the destination; calling it twice while handling one message keeps the last
     * target.
     */
    protected final void transitionTo(State destState) {
        mSmHandler.transitionTo(destState);
    }

    private Message obtainMessage(int what) {
        if (mSmHandler == null) return null;
        return Message.obtain(mSmHandler, what);
    }

    private Message obtainMessage(int what, Object obj) {
        if (mSmHandler == null) return null;
        return Message.obtain(mSmHandler, what, obj);
    }

    private Message obtainMessage(int what, Object obj, int arg1) {
        if (mSmHandler == null) return null;
        // arg2 is always 0; obj and arg1 reach processMessage.
        return Message.obtain(mSmHandler, what, arg1, 0, obj);
    }

    public final void sendMessage(int what) {
        if (mSmHandler == null) return;
        mSmHandler.sendMessage(obtainMessage(what));
    }

    public final void sendMessage(int what, Object obj) {
        if (mSmHandler == null) return;
        mSmHandler.sendMessage(obtainMessage(what, obj));
    }

    public final void sendMessage(int what, Object obj, int arg1) {
        if (mSmHandler == null) return;
        mSmHandler.sendMessage(obtainMessage(what, obj, arg1));
    }

    /**
     * Deferred messages are replayed only on the next transition, at the front of the queue and in
     * the order they were deferred.
     */
    protected final void deferMessage(Message msg) {
        if (mSmHandler == null) return;
        mSmHandler.deferMessage(msg);
    }

    public static class State {
        protected State() {}

        /**
         * Cuts everything up to the last '$', so a nested class Outer$Idle yields Idle; a
         * top-level class has no '$', lastIndexOf gives -1, and the full qualified name is kept.
         */
        public String getName() {
            String name = getClass().getName();
            int lastDollar = name.lastIndexOf('$');
            return name.substring(lastDollar + 1);
        }

        public void enter() {}
        public void exit() {}
        public void processMessage(Message msg) {}
    }

    private static class SmHandler extends Handler {
        private boolean mIsConstructionCompleted;
        private final StateMachine mSm;
        private State mInitialState;
        /**
         * Sentinel that marks the init message, so an outside message with the same what value
         * cannot complete construction.
         */
        private static final Object mSmHandlerObj = new Object();

        private ArrayList<Message> mDeferredMessages = new ArrayList<>();
        private State mDestState;
        private Message mMsg;

        private SmHandler(Looper looper, StateMachine sm) {
            super(looper);
            mSm = sm;
        }

        private void setInitialState(State initialState) {
            mInitialState = initialState;
        }

        private void transitionTo(State destState) {
            mDestState = destState;
        }

        private void performTransition() {
            // Loops because enter may call transitionTo again, chaining transitions within one
            // message; mDestState is cleared first so each request runs only once.
            while (mDestState != null) {
                State destState = mDestState;
                mDestState = null;

                mSm.mState.exit();
                mSm.mState = destState;
                mSm.mState.enter();

                // Runs after every hop, so messages deferred in one state are requeued as soon as
                // any transition completes.
                moveDeferredMessageAtFrontOfQueue();
            }
        }

        private void deferMessage(Message msg) {
            // The looper recycles the original message after handleMessage returns, so a copy
            // targeted at this handler is kept instead.
            Message newMsg = obtainMessage();
            newMsg.copyFrom(msg);

            mDeferredMessages.add(newMsg);
        }

        private void moveDeferredMessageAtFrontOfQueue() {
            // Walks backwards because each send lands at the front: deferred A then B are sent as
            // B then A, which leaves A ahead of B.
            for (int i = mDeferredMessages.size() - 1; i >= 0; i--) {
                Message curMsg = mDeferredMessages.get(i);
                sendMessageAtFrontOfQueue(curMsg);
            }
            mDeferredMessages.clear();
        }

        private void completeConstruction() {
            Message completedMsg = obtainMessage(SM_INIT_CMD, mSmHandlerObj);
            sendMessageAtFrontOfQueue(completedMsg);
        }

        private void quitNow() {
            Message quitMsg = obtainMessage(SM_QUIT_CMD, mSmHandlerObj);
            sendMessageAtFrontOfQueue(quitMsg);
        }

        @Override
        public final void handleMessage(Message msg) {
            mMsg = msg;

            if (mMsg.what == SM_QUIT_CMD) {
                // Quit resets to the initial state without calling exit or enter and drops any
                // pending transition, so stop runs no state callbacks.
                mIsConstructionCompleted = false;
                mSm.mState = mInitialState;
                transitionTo(null);
            } else {
                // Until construction completes, only the sentinel init message is acted on; every
                // other message is discarded.
                if (mIsConstructionCompleted) {
                    mSm.mState.processMessage(mMsg);
                } else if (!mIsConstructionCompleted && (mMsg.what == SM_INIT_CMD) && (mMsg.obj == mSmHandlerObj)) {
                    mIsConstructionCompleted = true;
                    mSm.mState = mInitialState;
                    mSm.mState.enter();
                }
            }

            performTransition();
        }
    }
}
