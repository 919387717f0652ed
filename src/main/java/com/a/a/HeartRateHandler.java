/*
 * Turns recorded 8 kHz 16-bit audio into a heart rate by finding samples whose magnitude reaches a
 * threshold and timing the gaps between them. Pairing (startPairing with PairingRunnable) decodes
 * a device id from pairs of pulse gaps. Sampling (start with SampleReaderRunnable and
 * processSamples) then counts beats: with no paired device (id 16) every pulse counts, and with a
 * paired device only pulse patterns that match that id's gaps count. Both phases share one
 * AudioRecord, the buffer counter, the skip offset and the interval list, so each loop calls
 * reset() when it begins and stop() tears everything down. updateHeartRate turns beat times into a
 * rate and a moving average that getHeartRate exposes, while pairing results and status changes go
 * out through HandlerCallback.
 */
package com.a.a;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.a.a.HeartRateMonitor.HeartLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

final class HeartRateHandler {
    private final Context context;
    private final AudioManager audioManager;
    private AudioRecord audioRecord;

    private Thread audioThread;
    private Thread pairingThread;
    private TimerTask timeOutTask;
    private Timer timeOutTimer;

    private final int minBufferSize;
    private final int bufferSize;

    /**
     * Accepted per-beat rates; once the list exceeds hrWindowSize the oldest is dropped and the
     * integer mean of the rest becomes averageHr.
     */
    private final ArrayList<Float> hrValues = new ArrayList<Float>();
    /**
     * Gaps in seconds between successive threshold crossings; pairing and paired sampling read the
     * newest entries and clear the list after each decision.
     */
    private final ArrayList<Double> intervals = new ArrayList<Double>();
    /**
     * Ids decoded by recent pairing attempts; three equal ones in a row confirm pairing.
     */
    private final ArrayList<Byte> pairingCodes = new ArrayList<Byte>();
    /**
     * Number of rates averaged; setHrWindowSize keeps it within 1..50.
     */
    private int hrWindowSize = 5;

    private short threshold;
    /**
     * The constructor replaces this with 8000 / bufferSize, the buffers per second used to turn
     * sampleCount into seconds.
     */
    private double bufferRate = 5.0; // 5 buffers/second
    private int averageHr = 0;
    /**
     * 16 means no paired device; 0..15 select the discharge and charge gaps that mark a beat.
     */
    private byte deviceId = 16;
    private int invalidCount = 0;
    private float currentPpm =0.0f;
    /**
     * Beat time of the last computed rate, on the same clock as currentTime in processSamples.
     */
    private double lastBeatTime = 0.0; //in seconds
    /**
     * Time of the previous threshold crossing, from which each new gap is measured.
     */
    private double prevSampleTime = 0.0;
    /**
     * elapsedRealtime in ms of the last counted beat; more than 10 s without one clears the rate
     * state.
     */
    private long lastBeatRealtime = 0L;
    /**
     * elapsedRealtime in ms of the last accepted rate; more than 20 s without one reports status
     * 1.
     */
    private long lastReadingTime = 0L;

    /**
     * Buffers read since the last reset; it is incremented before a buffer is scanned, so every
     * time carries the same one-buffer shift, which cancels out in gaps.
     */
    private long sampleCount;
    /**
     * Index where scanning resumes in a later buffer when a pulse's skip window runs past the end
     * of the current one.
     */
    private int sampleOffset = 0;

    protected HandlerCallback callback;
    private RawDataWriter rawWriter;


    HeartRateHandler(final Context context, final short threshold) {
        this.context = context;
        this.audioManager = ((AudioManager) context.getSystemService("audio"));
        final int encoding = AudioFormat.ENCODING_PCM_16BIT;
        // Each read later asks for this many shorts, so buffer length, sleep times and bufferRate
        // all derive from it.
        minBufferSize = AudioRecord.getMinBufferSize(8000,  2,  encoding);
        bufferSize = minBufferSize;
        // E.g. a size of 640 gives 12.5 buffers per second, so buffer 25 starts 2 s in.
        bufferRate = 8000.0f / (float) bufferSize;
        this.sampleCount = 0L;
        this.threshold = threshold;

        // The raw writer exists only if logging was on when the handler was built; every later use
        // is also guarded by loggingEnabled.
        if (HeartRateMonitor.loggingEnabled) {
            this.rawWriter = new RawDataWriter();
        }
    }


    /**
     * Opens a new raw file under dataDirectory/rawHRData/, named after the current GMT time with
     * spaces and colons turned into underscores.
     */
    public void saveRawData() {
        if (HeartRateMonitor.loggingEnabled) {
            final Date date = new Date();
            this.rawWriter.open(HeartRateMonitor.dataDirectory
                    + File.separator
                    + "rawHRData"
                    + File.separator,
                    date
                            .toGMTString()
                            .replace(" ", "_")
                            .replace(":", "_")
                            + ".bin");
        }
    }

    /**
     * Called directly by HeartRateMonitor and by the pairing thread after pairing succeeds or
     * times out; it is synchronized with stop and processSamples.
     */
    final synchronized void start() {
        try {
            if (HeartRateMonitor.loggingEnabled) {
                this.rawWriter.start();
            }

            HeartLog.logInfo("HeartBeat", "HeartRateHandler::start");

            // The recorder is created only when none is open, so sampling after pairing continues
            // on the same recorder, while each call starts a fresh reader thread.
            if (this.audioRecord == null) {
                // The recorder's internal buffer holds five reads' worth of samples.
                this.audioRecord = new AudioRecord(1, 8000,  2,  AudioFormat.ENCODING_PCM_16BIT, bufferSize * 5);

                final long msStart = System.currentTimeMillis();
                this.audioRecord.startRecording();
                HeartLog.logInfo("HeartBeat", "HeartRateHandler::start, started recording, "
                        + (System.currentTimeMillis() - msStart));
            }
            audioThread = new Thread(new SampleReaderRunnable(), "HeartBeat::getAudioSampleThread");
            audioThread.setPriority(Thread.MAX_PRIORITY);
            audioThread.start();
        } catch (Exception e) {
            HeartLog.logError("HeartBeat", "ex while start", e);
        }
    }


    /**
     * Used by pairing; if read throws, the caller still gets the array, left at Java's default
     * zeros.
     */
    private synchronized short[] readSamples() {
        short[] sampleShorts = new short[bufferSize];
        try {
            this.audioRecord.read(sampleShorts, 0, bufferSize);
        } catch (Exception e) {
            HeartLog.logError("HeartBeat", "ex while dumping", e);
        }
        return sampleShorts;
    }

    /**
     * Reads one buffer and looks for pulses above the threshold.
     */
    private synchronized void processSamples() {
        final long nowRealtime = SystemClock.elapsedRealtime();
        final short[] sampleShorts = new short[bufferSize];

        try {
            this.audioRecord.read(sampleShorts, 0, bufferSize);
        } catch (Exception e) {
            HeartLog.logError("HeartBeat", "ex while dumping", e);
        }

        if (HeartRateMonitor.loggingEnabled) {
            // The same array goes to the writer thread; this method does not modify it afterward.
            this.rawWriter.queueSamples(sampleShorts);
        }

        this.sampleCount++;

        // Dropping the rate after 10 s without a counted beat; as lastBeatRealtime is zero after
        // reset(), this also runs on each buffer until the first beat whenever the device has been
        // up more than 10 s.
        if ((nowRealtime - this.lastBeatRealtime) > 10 * 1000) {
            this.hrValues.clear();
            this.currentPpm = 0;
            this.averageHr = 0;
        }


        // the samples skipped after the last pulse still cover this whole buffer
        if (this.sampleOffset >= sampleShorts.length) {
            // E.g. with 640-sample buffers, an unpaired pulse at index 600 leaves an offset of
            // 1880; the next two buffers are skipped whole (1240, then 600) and scanning resumes
            // at index 600 of the one after.
            this.sampleOffset -= sampleShorts.length;
            return;
        }

        if (this.sampleOffset < 0) {
            this.sampleOffset = 0;
        }

        int period = -1;
        int i = this.sampleOffset;
        while (i < sampleShorts.length) {
            // Reset on each step so that only a skip reaching past the buffer end survives the
            // loop.
            this.sampleOffset = 0;
            try {
                final int sample = Math.abs(sampleShorts[i]);
                // Samples are compared by magnitude, so negative swings reach the threshold too.
                if (sample >= this.threshold) {
                    //candidate found

                    // skip the samples right after the pulse, a longer stretch without a paired device
                    if (this.deviceId == 16)
                        period = 1920;
                    else
                        period = 312;


                    this.sampleOffset = period;
                    // i jumps to the end of the skip window and the trailing i += 1 moves past it;
                    // any surplus beyond this buffer carries into sampleOffset, e.g. length 640,
                    // pulse at 500, period 312 gives i = 812 and sampleOffset = 172.
                    i = this.sampleOffset + i;
                    this.sampleOffset = i - sampleShorts.length;



                    // time in seconds since sampling began
                    double currentTime = i / 8000.0 + this.sampleCount / this.bufferRate;
                    //without a paired device every candidate counts as a beat
                    if (this.deviceId != 16) {
                        // Every crossing is appended, so the list holds the pulse train since the
                        // last decision.
                        double sampleInterval = currentTime - this.prevSampleTime;
                        this.prevSampleTime = currentTime;
                        this.intervals.add(sampleInterval);
                        double pacsPeriod;
                        double leastWithin;
                        // Expected discharge gap, chosen by deviceId / 4 (ids 0-3, 4-7, 8-11,
                        // 12-15), the same grid detectPairingCode decodes.
                        switch (this.deviceId) {
                            case 0 :
                            case 1 :
                            case 2 :
                            case 3 :
                                pacsPeriod = 0.05;
                                break;
                            case 4 :
                            case 5 :
                            case 6 :
                            case 7 :
                                pacsPeriod = 0.06;
                                break;
                            case 8 :
                            case 9 :
                            case 10 :
                            case 11 :
                                pacsPeriod = 0.07;
                                break;
                            case 12 :
                            case 13 :
                            case 14 :
                            case 15 :
                                pacsPeriod = 0.04;
                                break;
                            default:
                                pacsPeriod = 0.07;
                                break;
                        }

                        // A beat is considered only when the newest gap is within 3 ms of the
                        // discharge gap and an earlier gap exists; otherwise the list keeps
                        // growing.
                        if (Math.abs(sampleInterval - pacsPeriod) < 0.003d && this.intervals.size() >= 2){
                            //the discharging interval is valid
                            //check the charging interval
                            boolean validCharging = false;
                            if (this.intervals.size() >= 2 ) {
                                double chargingTime = 0;
                                // Sums gaps backward from the one before the discharge, stopping
                                // before index 0, looking for a running sum within 3 ms of the
                                // charge time chosen by deviceId % 4. E.g. id 5 (0.06 s, 0.10 s)
                                // with gaps [g0, 0.04, 0.06, 0.061]: the sums are 0.06, then 0.10,
                                // which matches.
                                for (int j = this.intervals.size() - 2; j > 0; j--) {
                                    chargingTime += this.intervals.get(j);
                                    switch (this.deviceId) {
                                        case 0 :
                                        case 4 :
                                        case 8 :
                                        case 12 :
                                            leastWithin = 0.08;
                                            break;
                                        case 1 :
                                        case 5 :
                                        case 9 :
                                        case 13 :
                                            leastWithin = 0.10;
                                            break;
                                        case 2 :
                                        case 6 :
                                        case 10 :
                                        case 14 :
                                            leastWithin = 0.12;
                                            break;
                                        case 3 :
                                        case 7 :
                                        case 11 :
                                        case 15 :
                                            leastWithin = 0.14;
                                            break;
                                        default:
                                            leastWithin = 0.08;
                                            break;
                                    }

                                    if (Math.abs(chargingTime - leastWithin) <= 0.003d) {
                                        validCharging = true;
                                        break;
                                    }
                                }
                            }

                            if (validCharging){
                                //update the hr
                                this.lastBeatRealtime = nowRealtime;
                                this.updateHeartRate(currentTime, nowRealtime);
                            } else {
                                //ignore the current charging interval...reset detection
                                double chargingTime = 0;
                                if (this.intervals.size() >= 2) {
                                    for (int j = this.intervals.size() - 2; j > 0; j--) {
                                        chargingTime += this.intervals.get(j);
                                    }
                                }
                            }
                            // Cleared after every discharge match, counted or not, so the next
                            // pattern starts fresh.
                            this.intervals.clear();
                        }
                    } else {
                        // Unpaired, each crossing counts as a beat, at most one per 1920-sample
                        // skip (0.24 s at 8 kHz).
                        this.lastBeatRealtime = nowRealtime;
                        this.updateHeartRate(currentTime, nowRealtime);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            i += 1;
        }
    }

    /**
     * @param beatTime time passed in seconds from first sample
     * @param nowRealtime realtime in ms
     */
    private void updateHeartRate(double beatTime, long nowRealtime) {

        // Gaps of 0.25 s or less leave currentPpm and lastBeatTime unchanged, yet that earlier
        // rate is still validated below and may be added again. E.g. beats at 1.0 s and 1.8 s give
        // 60 / 0.8 = 75.
        if (beatTime - lastBeatTime > 0.25) {
            currentPpm = (float) (60.0 / (beatTime - lastBeatTime));
            lastBeatTime = beatTime;
        }

        if (isHrValid()) {
            this.hrValues.add(currentPpm);
            this.lastReadingTime = nowRealtime;
            this.invalidCount = 0;
        } else {
            //rule: flush for 20 seconds -> set to zero
            if ((nowRealtime - lastReadingTime) > 20000) {
                this.hrValues.clear();
                averageHr = 0;
                // Status 1 makes HeartRateMonitor stop listening from within this call, on the
                // reading thread.
                this.callback.onConnectionStatusChanged(1);
            }

            this.invalidCount ++;
        }

        // Only one value is dropped per call, so the first average appears once hrWindowSize + 1
        // values have arrived, and a shrunken window takes several beats to catch up.
        if (this.hrValues.size() > this.hrWindowSize) {
            this.hrValues.remove(0);

            //update heart rate
            int totalHr = 0;
            for (final Float value : this.hrValues) {
                // The compound assignment truncates after each Float is added; e.g. 70.5, 71, 72,
                // 73, 74 sum to 360, giving an average of 72.
                totalHr += value;
            }

            averageHr = totalHr/this.hrValues.size();
        }
    }

    /**
     * Accepts rates strictly between 30 and 240 that are within 30 of averageHr, or any such rate
     * while averageHr is below 29 (no average yet); e.g. with an average of 70, 95 passes and 105
     * fails.
     */
    private boolean isHrValid() {
        boolean valid = (currentPpm > 30) && (currentPpm < 240);
        valid = valid && ((this.averageHr + 1 < 30) || (Math.abs(this.currentPpm-this.averageHr) <= 30));
        final String msg = "HeartRateHandler::isHrValid: " + valid + ", ppm: " + this.currentPpm + ", hr: " + this.averageHr+" invalidCount: "+this.invalidCount;
        if (HeartRateMonitor.loggingEnabled && msg != null) {
            Log.v("HeartBeat", msg);
        }
        return valid;
    }

    final boolean setHrWindowSize(final int windowSize) {
        // Passing the current size returns true before any range check; a rejected size leaves the
        // window unchanged.
        if (this.hrWindowSize != windowSize) {

            // rule: the window size must be between 1 and 50
            if (windowSize <= 0 || windowSize > 50) {
                return false;
            } else {
                this.hrWindowSize = windowSize;
            }
        }
        return true;
    }

    /**
     * HeartRateMonitor also reaches this on status 1, possibly from the reading or timer thread;
     * the interrupts end each loop at its next check or sleep.
     */
    final synchronized void stop() {
        HeartLog.logInfo("HeartBeat", "HeartRateHandler::stop");
        long msStart = System.currentTimeMillis();

        // Interrupts both threads before touching the recorder. The recorder is stopped only
        // while recording and is always released.
        this.reset();
        //any pairing or sampling? stop them
        if (this.pairingThread != null) {
            this.pairingThread.interrupt();
        }
        if (this.audioThread != null) {
            this.audioThread.interrupt();
        }
        // Cancelling the pending pairing timeout keeps it from reporting status 1 after stopping.
        if (timeOutTask != null) {
            timeOutTask.cancel();
            }
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
            timeOutTimer = null;
        }
        this.pairingThread = null;
        this.audioThread = null;


        if (this.audioRecord !=  null) {
            if (this.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                this.audioRecord.stop();
            }
            this.audioRecord.release();
            this.audioRecord = null;
        }
        HeartLog.logInfo("HeartBeat", "HeartRateHandler::stopped: " + (System.currentTimeMillis() - msStart));
    }

    /**
     * E.g. an average of 71 reads as 72, while an average of 0 reads as 1, which HeartRateMonitor
     * drops as below 30; -1 means the latest rate failed isHrValid.
     */
    final int getHeartRate() {
        return isHrValid() ? this.averageHr + 1 : -1;
    }

    final boolean isHeadsetConnected() {
        // Both reader loops also end once this turns false.
        return this.audioManager.isWiredHeadsetOn();
    }


    final void setDeviceId(byte deviceId) {
        // processSamples matches pulses against this id; 16 selects the unpaired path.
        this.deviceId = deviceId;
    }

    /**
     * Maps the last discharge and charge intervals to a device id, 16 if none matches.
     */
    private byte detectPairingCode() {
        // Discharge gaps of 0.05, 0.06, 0.07 and 0.04 s give bases 0, 4, 8 and 12, and charge gaps
        // of 0.08, 0.10, 0.12 and 0.14 s add 0 to 3, each within 3 ms; e.g. discharge 0.061 and
        // charge 0.119 give 6.
        if (this.intervals.size() >= 2) {
            final double discharge = this.intervals.get(this.intervals.size()-1);
            final double charge = this.intervals.get(this.intervals.size()-2);

            //valid discharge interval?
            if (Math.abs(discharge-0.05) <= 0.003) {
                if (Math.abs(charge-0.08) <= 0.003) {
                    return 0;
                } else if (Math.abs(charge-0.1) <= 0.003) {
                    return 1;
                } else if (Math.abs(charge-0.12) <= 0.003) {
                    return 2;
                } else if (Math.abs(charge-0.14) <= 0.003) {
                    return 3;
                }
            } else if (Math.abs(discharge-0.06) <= 0.003) {
                if (Math.abs(charge-0.08) <= 0.003) {
                    return 4;
                } else if (Math.abs(charge-0.1) <= 0.003) {
                    return 5;
                } else if (Math.abs(charge-0.12) <= 0.003) {
                    return 6;
                } else if (Math.abs(charge-0.14) <= 0.003) {
                    return 7;
                }
            } else if (Math.abs(discharge-0.07) <= 0.003) {
                if (Math.abs(charge-0.08) <= 0.003) {
                    return 8;
                } else if (Math.abs(charge-0.1) <= 0.003) {
                    return 9;
                } else if (Math.abs(charge-0.12) <= 0.003) {
                    return 10;
                } else if (Math.abs(charge-0.14) <= 0.003) {
                    return 11;
                }
            } else if (Math.abs(discharge-0.04) <= 0.003) {
                if (Math.abs(charge-0.08) <= 0.003) {
                    return 12;
                } else if (Math.abs(charge-0.1) <= 0.003) {
                    return 13;
                } else if (Math.abs(charge-0.12) <= 0.003) {
                    return 14;
                } else if (Math.abs(charge-0.14) <= 0.003) {
                    return 15;
                }
            }
        }
        return 16;
    }

    /**
     * Unlike start, this is not synchronized; PairingRunnable itself calls start() once pairing
     * succeeds or times out.
     */
    final void startPairing() {
        try {
            HeartLog.logInfo("HeartBeat", "heartRateHandler::startPairing");

            if (this.audioRecord == null) {
                final long msStart = System.currentTimeMillis();
                final int encoding = AudioFormat.ENCODING_PCM_16BIT;
                this.audioRecord = new AudioRecord(1, 8000, 2, encoding, bufferSize*5);
                this.audioRecord.startRecording();
                HeartLog.logInfo("HeartBeat", "HeartRateHandler::startPairing, started " + (System.currentTimeMillis() - msStart));
            }
            this.pairingThread = new Thread(new PairingRunnable(), "HeartBeat::doPairingThread");
            this.pairingThread.setPriority(Thread.MAX_PRIORITY);
            this.pairingThread.start();
        } catch (Exception e) {
            HeartLog.logError("HeartBeat", "ex while startPairing", e);
        }
    }

    final void setCallback(final HandlerCallback callback) {
        this.callback = callback;
    }

    /**
     * Leaves intervals, pairingCodes, deviceId and the window size as they are.
     */
    private void reset() {
        //pacs tracking
        invalidCount = 0;
        currentPpm = 0.0f;

        //sampling
        sampleCount = 0L;
        lastBeatTime = 0.0;
        prevSampleTime = 0d;
        lastBeatRealtime = 0L;
        lastReadingTime = 0L;
        sampleOffset = 0;
        averageHr = 0;

        this.hrValues.clear();
    }



    /**
     * Called from the pairing, reading and timer threads; status 2 marks a pairing timeout and
     * status 1 marks lost readings.
     */
    interface HandlerCallback {
        void onDevicePaired(byte deviceId);
        void onConnectionStatusChanged(int newStatus);
    }

    private final class PairingRunnable implements Runnable {

        private PairingRunnable() {
        }

        public final void run() {
            HeartLog.logWarn("HeartBeat", "doPairingRunnable::run");
            // Pairing starts from zeroed counters and no candidate codes.
            reset();
            pairingCodes.clear();

            while (!Thread.currentThread().isInterrupted() && audioManager.isWiredHeadsetOn()) {

                final short[] sampleShorts = readSamples();
                sampleCount ++;

                int localPeriod8000;
                // rule: been sampling for 5 seconds? timeout and abort.
                if (sampleCount*sampleShorts.length/8000 > 5) {
                    HeartLog.logInfo("HeartBeat", "pairing timeOut");
                    // Falls back to unpaired sampling: id 16 is reported, which HeartRateMonitor
                    // stores as -1 without telling its listener, and status 2 is forwarded.
                    deviceId = 16;
                    callback.onDevicePaired(deviceId);
                    callback.onConnectionStatusChanged(2);
                    if (timeOutTimer != null) {
                        timeOutTimer.cancel();
                    }
                    // If no average has formed 12 s later, TimeOutTask reports status 1.
                    timeOutTimer = new Timer();
                    timeOutTask = new TimeOutTask();
                    timeOutTimer.schedule(timeOutTask, 12000);
                    start();
                    break;
                }

                if (sampleOffset >= sampleShorts.length) {
                    sampleOffset -= sampleShorts.length;
                    break;
                }
                if (sampleOffset < 0) {
                    sampleOffset = 0;
                }

                for (int i = sampleOffset; i < sampleShorts.length; i++) {
                    sampleOffset = 0;
                    if (Math.abs(sampleShorts[i]) >= threshold) {
                        //candidate found
                        lastBeatRealtime = SystemClock.elapsedRealtime();
                        //reject the next locations..they are invalid
                        localPeriod8000 = 312;
                        sampleOffset = localPeriod8000;
                        i = sampleOffset + i;
                        //scale the wrap back offset to the next sampling window
                        sampleOffset = i - sampleShorts.length;

                        // time in seconds since sampling began
                        double currentTime = i/8000.0 + (double)(sampleCount)/bufferRate;


                        {
                            double sampleInterval = currentTime-prevSampleTime;

                            intervals.add(sampleInterval);

                            // 0.073 is the largest discharge gap detectPairingCode accepts (0.07 +
                            // 0.003); longer gaps only extend the list. Each decode overwrites
                            // deviceId, with 16 when nothing matches, and clears intervals whether
                            // or not it yields a code.
                            if (sampleInterval < 0.07300000000000001 && intervals.size() >= 2) {
                                deviceId = detectPairingCode();
                                if (deviceId != 16) {
                                    pairingCodes.add(Byte.valueOf(deviceId));
                                    // A mismatch drops the oldest code, so each new code is
                                    // checked against the two before it; e.g. 6, 6, 2 becomes 6, 2
                                    // and waits for another code.
                                    if (pairingCodes.size() >= 3) {
                                        boolean pairingDetected = true;
                                        for (int j = 1; j < 3; j++) {
                                            if (pairingCodes.get(0).byteValue() != pairingCodes.get(j).byteValue()) {
                                                pairingDetected = false;
                                            }
                                        }
                                        if (pairingDetected) {
                                            HeartLog.logInfo("HeartBeat", "pairing detected: " + (int)deviceId);
                                            callback.onDevicePaired(deviceId);
                                            // once paired, start sampling
                                            start();
                                            // Returning ends this thread; the new reader thread's
                                            // reset() restarts the counters, while deviceId keeps
                                            // the paired id.
                                            return;
                                        } else {
                                            pairingCodes.remove(0);
                                        }
                                    }
                                }
                                intervals.clear();
                            }
                            // Updated on every crossing, so each gap is measured from the crossing
                            // just before it.
                            prevSampleTime = currentTime;
                        }
                    }
                }

                try {
                    // Sleeps 80% of one buffer's duration, e.g. 64 ms for 640 samples.
                    localPeriod8000 = bufferSize * 800 / 8000;
                    Thread.sleep(localPeriod8000);
                } catch (InterruptedException e) {
                    // An interrupt from stop() ends pairing.
                    return;
                }
            }
        }
    }

    private final class SampleReaderRunnable implements Runnable {
        private SampleReaderRunnable() {
        }

        public final void run() {
            HeartLog.logWarn("HeartBeat", "getAudioBufferRunnable::run");

            final PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while sampling and is released after the
            // loop ends, whether by interrupt or headset removal.
            final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "getAudioBufferWakeLock");
            wakeLock.acquire();
            HeartLog.logInfo("HeartBeat", "acquired wakeLock");
            // Times restart from zero for this run, including after pairing handed over.
            reset();

            while (!Thread.currentThread().isInterrupted() && audioManager.isWiredHeadsetOn()) {
                processSamples();

                try {
                    // Sleeps one buffer's duration, e.g. 80 ms for 640 samples; the blocking read
                    // also paces the loop.
                    final Integer msSleep = bufferSize * 1000/8000;
                    Thread.sleep(msSleep.intValue());
                } catch (InterruptedException e) {
                    // An interrupt from stop() ends the loop and falls through to release the wake
                    // lock.
                    break;
                }
            }
            wakeLock.release();
            HeartLog.logInfo("HeartBeat", "released wakeLock");

        }
    }


    private final class TimeOutTask extends TimerTask {
        private TimeOutTask() {
        }

        public final void run() {
            HeartLog.logInfo("HeartBeat", "timeOutTimerTask: timeOut: " + (getHeartRate() < 30));
            // averageHr + 1 below 30 means no average formed since the fallback began; status 1
            // then makes HeartRateMonitor stop listening.
            if (averageHr + 1 < 30) {
                callback.onConnectionStatusChanged(1);
            }
        }
    }

}
