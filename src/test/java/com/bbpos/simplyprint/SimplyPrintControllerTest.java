package com.bbpos.simplyprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.bluetooth.BluetoothAdapter;

import com.bbpos.printer.SimplyPrinter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// The SimplyPrint printer's job through SimplyPrintController and its codec, against the stand-in printer.
@RunWith(RobolectricTestRunner.class)
public class SimplyPrintControllerTest {
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
    private SimplyPrinter printer;
    private SimplyPrintController controller;

    @Before
    public void setUp() {
        printer = SimplyPrinter.reset();
        SimplyPrintController.SimplyPrintControllerListener listener = (SimplyPrintController.SimplyPrintControllerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {SimplyPrintController.SimplyPrintControllerListener.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(new Object[] {method.getName(), args[0]});
                        return null;
                    }
                });
        controller = new SimplyPrintController(RuntimeEnvironment.getApplication(), listener);
        controller.startBTv2(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
    }

    private Object[] next() throws InterruptedException {
        Object[] call = calls.poll(5, TimeUnit.SECONDS);
        assertNotNull("no callback", call);
        return call;
    }

    @Test
    public void printReportsItsResult() throws Exception {
        byte[] receipt = new byte[600];
        for (int i = 0; i < receipt.length; i++) {
            receipt[i] = (byte) (0xAA + i % 3 * 0x11);
        }
        controller.print(receipt);
        assertArrayEquals(new Object[] {"onReturnPrinterResult", SimplyPrintController.PrinterResult.SUCCESS}, next());
        assertArrayEquals(receipt, printer.getPrinted());

        printer.setPaper(false);
        controller.print("no paper".getBytes());
        assertArrayEquals(new Object[] {"onReturnPrinterResult", SimplyPrintController.PrinterResult.NO_PAPER}, next());
        assertEquals(receipt.length, printer.getPrinted().length);
    }
}
