/*
 * Opens a channel card that needs premium and presses the buy image in the offer dialog. It then
 * checks that the app stays unlicensed and requests no stream.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.DialogFragment;

import org.junit.Test;

import app.model2.EpgEvent2;
import app.ui.TimerHelper;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dvbc.tv.player.R;

public class BuyFlowUnpaidTest extends JobTest {

    @Test
    public void lockedChannelOffersPremiumAndTheStoreLeavesItUnpaid() throws Exception {
        // The first three channels of a bouquet are free; the fourth asks for premium.
        start().click(home(), card -> card instanceof EpgEvent2 && "3sat HD".equals(((EpgEvent2) card).getServiceName()));
        device.settle(10);
        assertEquals(MainActivityTV.class, device.front().getClass());
        // The offer is the DialogFragment tagged "fragment_buy_dialog" in the main activity.
        DialogFragment offer = (DialogFragment) device.front().getFragmentManager().findFragmentByTag("fragment_buy_dialog");
        assertNotNull(offer);
        offer.getDialog().findViewById(R.id.imageViewBuy).performClick();
        device.settle(10);
        // After the store flow the licence stays off and the receiver's requested streams stay
        // empty.
        assertFalse(TimerHelper.isLicensed());
        assertEquals(0, device.receiver.streams.requested.size());
    }
}
