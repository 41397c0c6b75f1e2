/*
 * Counts elapsed seconds and publishes them as zero-padded hour, minute and second strings.
 * countTime only captures an emitter, so it must be subscribed for ticks to reach anyone. Each
 * tick arrives on the main thread, increments secondsCount, rebuilds clock and pushes it through
 * that emitter. pause stops ticking but keeps the count, stop also resets it to zero, and
 * setSecondCount can seed the count before start to resume from a given value.
 */
package com.valtavo.smartagent.helper

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import timber.log.Timber

class TimeCounter {
    private var isStarted = false
    private var emitter: ObservableEmitter<RClock>? = null
    private var clock: RClock = RClock("00", "00", "00")
    private var intervalDisposable: Disposable? = null
    private var secondsCount = 0

    fun setSecondCount(newSec: Int) {
        secondsCount = newSec
    }

    class RClock(
            var hour: String,
            var minute: String,
            var second: String
    )

    /**
     * Each new subscription overwrites the stored emitter, so only the most recent subscriber
     * receives ticks.
     */
    fun countTime(): Observable<RClock> {
        return Observable.create { emitter ->
            this@TimeCounter.emitter = emitter
        }
    }

    fun start() {
        // The guard keeps a second interval from running alongside the first.
        if (isStarted) return
        isStarted = true
        Timber.e("change isStarted to $isStarted")
        // takeWhile ends the stream on the first tick after isStarted turns false, in addition to
        // the dispose in pause and stop.
        intervalDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .takeWhile { isStarted }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // For example, 3725 seconds becomes 3725 / 3600 = 1 → "01", 125 / 60 = 2 →
                    // "02" and 125 % 60 = 5 → "05"; hours above 99 print with more than two
                    // digits.
                    secondsCount++
                    clock = RClock(
                            String.format(Locale.getDefault(), "%02d", (secondsCount / 3600))
                            , String.format(Locale.getDefault(), "%02d",
                            ((secondsCount % 3600) / 60))
                            , String.format(Locale.getDefault(), "%02d",
                            ((secondsCount % 3600) % 60))
                    )
                    notifyEmitter()
                    if (secondsCount % 5 == 0) Timber.d("timer steel on $secondsCount isStarted => $isStarted")
                }
    }

    /**
     * Uses the same formatting for any number of seconds without touching the counter's state; sec
     * % 60 gives the same result as (sec % 3600) % 60.
     */
    fun getClockBySec(sec: Long) =
            RClock(
                    String.format(Locale.getDefault(), "%02d", (sec / 3600))
                    , String.format(Locale.getDefault(), "%02d", ((sec % 3600) / 60))
                    , String.format(Locale.getDefault(), "%02d", (sec % 60))
            )

    fun pause() {
        if (!isStarted) return
        isStarted = false
        intervalDisposable?.dispose()
    }

    fun stop() {
        isStarted = false
        Timber.e("change isStarted to $isStarted")
        intervalDisposable?.dispose()
        secondsCount = 0
    }

    private fun notifyEmitter() {
        // With no subscriber yet, ticks are counted but not published.
        emitter ?: return
        if (emitter?.isDisposed == false) emitter?.onNext(clock)
    }
}
