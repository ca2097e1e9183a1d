package com.bbpos.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bbpos.bbdevice001.aaa015zz;
import com.bbpos.reader.EmvReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// The BBPOS reader's jobs through EmvSwipeController and its engine, against the stand-in reader.
@RunWith(RobolectricTestRunner.class)
public class EmvSwipeControllerTest {
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
    private EmvReader reader;
    private EmvSwipeController controller;

    @Before
    public void setUp() {
        reader = EmvReader.reset();
        EmvSwipeController.EmvSwipeControllerListener listener = (EmvSwipeController.EmvSwipeControllerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {EmvSwipeController.EmvSwipeControllerListener.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(new Object[] {method.getName(), args});
                        return null;
                    }
                });
        controller = EmvSwipeController.getInstance(RuntimeEnvironment.getApplication(), listener);
        controller.startAudio();
    }

    @After
    public void tearDown() {
        controller.releaseInstance();
    }

    /** The arguments of the next call of the named callback (other callbacks in between are passed over). */
    private Object[] next(String callback) throws InterruptedException {
        while (true) {
            Object[] call = calls.poll(5, TimeUnit.SECONDS);
            assertNotNull("no " + callback, call);
            if (call[0].equals(callback)) {
                return (Object[]) call[1];
            }
        }
    }

    @Test
    public void checkCardReturnsASwipedCard() throws Exception {
        controller.checkCard();
        reader.swipeCard("B4761739001010119^TEST/CARD^2512201000000000", "4761739001010119=25122011234567890");

        Object[] result = next("onReturnCardSwipeResult");
        assertEquals(EmvSwipeController.SwipeStatus.MCR, result[0]);
        @SuppressWarnings("unchecked")
        Hashtable<String, String> card = (Hashtable<String, String>) result[1];
        assertEquals("476173XXXXXX0119", card.get("maskedPAN"));
        assertEquals("2512", card.get("expiryDate"));
        assertEquals("201", card.get("serviceCode"));
        assertEquals("TEST/CARD", card.get("cardholderName").trim());
        assertEquals("ffff9876543210e00001", card.get("ksn"));
        assertEquals(128, card.get("encTrack1").length());
        assertEquals(48, card.get("encTrack2").length());
    }

    @Test
    public void checkCardReturnsAChipCardThatReachesOnlineProcess() throws Exception {
        Map<String, String> tags = new LinkedHashMap<String, String>();
        tags.put("4F", "A0000000031010");
        tags.put("5A", "4761739001010119");
        tags.put("5F24", "251231");
        tags.put("9F36", "0001");
        reader.insertCard(tags);
        controller.checkCard();
        assertEquals(EmvSwipeController.SwipeStatus.INSERTED_CARD, next("onReturnCardSwipeResult")[0]);

        controller.startEmv(new Hashtable<String, Object>());
        next("onRequestSetAmount");
        assertTrue(controller.setAmount("12.34", "", "840", EmvSwipeController.TransactionType.GOODS));

        String tlv = ((String) next("onRequestOnlineProcess")[0]).toUpperCase();
        assertTrue(tlv, tlv.startsWith("4F07A00000000310105A084761739001010119"));
        assertTrue(tlv, tlv.contains("9F02060000000012349F03060000000000005F2A0208409C0100"));
        assertTrue(tlv, tlv.contains("9F2608") && tlv.endsWith("9F270180"));

        controller.sendOnlineProcessResult("8A023030");
        assertTrue(((String) next("onReturnBatchData")[0]).toUpperCase().startsWith("9F270140"));
        assertEquals(EmvSwipeController.TransactionResult.APPROVED, next("onReturnTransactionResult")[0]);
    }

    @Test
    public void aTransactionTheReaderDoesNotAcceptEndsDeclined() throws Exception {
        new DeviceListener(DeviceController.instance).aaa000(aaa015zz.bbb069zz.NOT_ACCEPTED);
        assertEquals(EmvSwipeController.TransactionResult.DECLINED, next("onReturnTransactionResult")[0]);
    }

    @Test
    public void theNextTransactionAsksForItsOwnAmount() throws Exception {
        assertTrue(controller.setAmount("12.34", "", "840", EmvSwipeController.TransactionType.GOODS));
        new DeviceListener(DeviceController.instance).aaa000(aaa015zz.bbb069zz.DECLINED);
        next("onReturnTransactionResult");
        controller.startEmv(new Hashtable<String, Object>());
        next("onRequestSetAmount");
    }
}
