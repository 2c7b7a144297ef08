/*
 * Runs two MilatroCall instances in one process and wires their listeners to each other, so each
 * side's local description and ICE candidates are applied on the other side as signaling would.
 * The test waits on latches for both to report CONNECTED, then checks which side sent the offer
 * and which the answer, and that the call dump holds signaling entries.
 */
package com.milatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.IceCandidate;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MilatroCallTest {

    /** Hands one side's offer/answer and candidates to the other side, as the call signaling does. */
    private static class Side implements MilatroCallListener {
        /**
         * peer must be set before either call starts, since the callbacks forward through it.
         */
        MilatroCall call;
        Side peer;
        /**
         * Counted down on CONNECTED; the latch lets the test thread block until the listener
         * reports it.
         */
        final CountDownLatch connected = new CountDownLatch(1);
        MilatroSessionDescription.Type sent;

        @Override
        public void onChangeConnectionState(MilatroConnectionState state) {
            if (state == MilatroConnectionState.CONNECTED) connected.countDown();
        }

        @Override
        public void onCreateIceCandidate(MilatroIceCandidate candidate) {
            peer.call.addIceCandidate(candidate, false);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onLocalStreamCreated(MilatroStream stream) {
        }

        @Override
        public void onAddStream(MilatroStream stream) {
        }

        @Override
        public void onSetSdpSuccess(boolean isRemote, MilatroSessionDescription description) {
            // Only local descriptions are forwarded; a remote one came from the peer, so
            // forwarding it would send it back.
            if (!isRemote) {
                sent = description.type;
                peer.call.setRemoteDescription(description);
            }
        }
    }

    @Test
    public void callOutOffersThePeerAnswersAndBothConnect() throws Exception {
        Side caller = new Side();
        Side callee = new Side();
        caller.peer = callee;
        callee.peer = caller;
        caller.call = new MilatroCall(caller);
        callee.call = new MilatroCall(callee);
        caller.call.init(RuntimeEnvironment.getApplication());
        callee.call.init(RuntimeEnvironment.getApplication());

        // Both calls use the same settings except the second argument, true only for the caller,
        // which the test expects to send the offer.
        callee.call.startCall(true, false, false, 1, "session", 0, "max-bundle", "require", "all");
        caller.call.startCall(true, true, false, 1, "session", 0, "max-bundle", "require", "all");

        // await returns false after five seconds without a connection, which fails the assertion.
        assertTrue(caller.connected.await(5, TimeUnit.SECONDS));
        assertTrue(callee.connected.await(5, TimeUnit.SECONDS));
        assertEquals(MilatroSessionDescription.Type.OFFER, caller.sent);
        assertEquals(MilatroSessionDescription.Type.ANSWER, callee.sent);
        assertTrue(caller.call.getWebrtcInternalDumpObj().getAsJsonArray("signaling").size() > 0);
        caller.call.stopCall();
        callee.call.stopCall();
    }
}
