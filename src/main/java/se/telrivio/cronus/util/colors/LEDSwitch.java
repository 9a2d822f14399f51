/*
 * Sends LED colours to a DaemonExecutor, either at once or as a fade done by one worker thread
 * that the constructor starts and that loops forever. Callers set targetLED and threadState; the
 * worker waits on objLocker while ready, then steps from currentLED towards targetLED every 100
 * ms. A restart state ends the fade early and makes the worker start a new one from the colour it
 * had reached. currentLED holds the last colour sent through setLEDColor.
 */
package se.telrivio.cronus.util.colors;

import se.telrivio.cronus.service.daemon.DaemonExecutor;
import se.telrivio.daemon.protocol.led.Led;

public class LEDSwitch {

    enum WorkerState
    {
        eThreadReady,
        eThreadForRestart,
        eThreadWorking
    };

    private static final int LED_SWITCH_DELAY_MS = 100;
    // Written by the callers without the lock, which the worker holds while it fades
    private volatile WorkerState threadState;
    private final Object objLocker = new Object();
    private volatile DaemonExecutor daemonExecutor;

    private final Thread mWorker = new Thread(new Runnable()
    {
        @Override
        public void run()
        {
            while (true)
            {
                synchronized (objLocker)
                {
                    // Waits only in the ready state; in the restart or working state the worker
                    // goes straight into another fade pass.
                    if (threadState == WorkerState.eThreadReady) {
                        try {
                            objLocker.wait();
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    Led from = new Led(currentLED);
                    Led to = new Led(targetLED);

                    // Step the color from the current towards the target value as t goes up to 1.
                    ColorEvaluator rgbEvaluator = new ColorEvaluator(from, to);
                    // t goes 0.1, 0.16, 0.22 and so on, at most 16 steps of 100 ms; float rounding
                    // decides whether the step near 1.0 runs, and a caller setting the restart
                    // state stops the loop at the next check.
                    for (float t = 0.1f;
                         t <= 1.0f && threadState != WorkerState.eThreadForRestart;
                         t = t+0.06f)
                    {
                        Led nextColor = rgbEvaluator.evaluateStep(t);
                        setLEDColor(nextColor);
                        sleepAnimation();
                    }

                    // After a restart the worker stays working so the next pass fades from the
                    // colour just reached to the new target; otherwise the exact target is sent,
                    // because the stepped fractions may stop short of 1, and the worker goes back
                    // to waiting.
                    if (threadState == WorkerState.eThreadForRestart)
                        threadState = WorkerState.eThreadWorking;
                    else
                    {
                        setLEDColor(to);
                        threadState = WorkerState.eThreadReady;
                    }
                }
            }
        }

        private void sleepAnimation() {
            try
            {
                Thread.sleep(LED_SWITCH_DELAY_MS);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    });

    private volatile Led currentLED = new Led(0, 0, 0);
    private volatile Led targetLED = new Led(0, 0, 0);


    public LEDSwitch() {
        this.threadState = WorkerState.eThreadReady;
        mWorker.start();
    }

    public void setLEDColorWithAnimation(DaemonExecutor daemonExecutor, final Led newLED)
    {
        // An unchanged target is ignored, so repeated calls with the same colour don't restart a
        // fade.
        if (targetLED.equals(newLED))
            return;

        this.daemonExecutor = daemonExecutor;

        targetLED = new Led(newLED);
        threadState = WorkerState.eThreadForRestart;
        // Taking objLocker on the caller's thread would block it until a running fade ends, since
        // the worker holds the lock throughout; a short-lived thread does the notify instead.
        new Thread(() -> {
            synchronized (objLocker)
            {
                objLocker.notify();
            }
        }).start();
    }

    public void setLEDColorWithoutAnimation(DaemonExecutor daemonExecutor, final Led newLED)
    {
        this.daemonExecutor = daemonExecutor;

        targetLED = newLED;
        // A fade under way stops and heads for this colour instead of its old target
        threadState = WorkerState.eThreadForRestart;
        // Sent on the caller's thread; the worker may still send one more step before it sees the
        // restart, and then fades from that colour to this one.
        setLEDColor(newLED);
    }

    private void setLEDColor(final Led newLED)
    {
        // daemonExecutor must already have been set by one of the public setters before the worker
        // or a caller gets here.
        daemonExecutor.sendMessageLed(newLED);
        currentLED = new Led(newLED);
    }
}
