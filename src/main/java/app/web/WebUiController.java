/*
 * Delays the AgentWeb main frame display by 100 ms. The override starts an RxJava timer and calls
 * the base onShowMainFrame on the main thread, whether the timer ticks or fails.
 */
package app.web;

import com.just.agentweb.AgentWebUIControllerImplBase;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class WebUiController extends AgentWebUIControllerImplBase {


    @Override
    public void onShowMainFrame() {

        // 延迟 100ms 后再显示主界面
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimerTick, this::onTimerError);
    }

    private void onTimerTick(Long lon) throws Exception {

        super.onShowMainFrame();

    }

    /**
     * A timer error still shows the frame, so the frame is shown on either outcome.
     */
    private void onTimerError(Throwable throwable) throws Exception {

        super.onShowMainFrame();
    }
}
