package com.evretec.smartposapi;

import android.content.Context;

import com.evretec.smartposapi.card.CardReader;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.smartposapi.magcard.Magcard;
import com.evretec.smartposapi.printer.FontLattice;
import com.evretec.smartposapi.printer.Printer2;
import com.evretec.smartposapi.terminal.DeviceInfo;
import com.evretec.smartposapi.terminal.TerminalManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import evretec.serial.SecureProcessor;

/** An example (README): a caller of the smart-POS API starts it, reads the terminal, reads a swiped card and prints a
 *  receipt, against the secure-processor stand-in, whose paper is printed back here. */
@RunWith(RobolectricTestRunner.class)
public class SmartPosExample {

    @Test
    public void example() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SecureProcessor device = SecureProcessor.getInstance(); // the stand-in behind the serial port
        System.out.println("init: " + DeviceMaster.getInstance().init(context) + ", API " + DeviceMaster.getInstance().getApiVersionName());

        TerminalManager terminal = TerminalManager.getInstance();
        DeviceInfo info = terminal.getDeviceInfo();
        System.out.println("terminal: SN " + terminal.getSN() + ", firmware " + info.getFirmwareVersion().trim()
                + ", boot " + info.getBootVersion().trim() + ", time " + terminal.getSystemTime());

        CardReader reader = CardReader.getInstance();
        LinkedBlockingQueue<Integer> found = new LinkedBlockingQueue<>();
        reader.setMagCardSearchCallback(found::add);
        reader.searchCard(CardReader.MAGNETIC_CARD, 10);
        device.cards.swipe("%B6222021234567890123^ZHANG/SAN^2512101000000000000?R", ";6222021234567890123=25121011234567890?;", null);
        System.out.println("card search: " + found.poll(10, TimeUnit.SECONDS) + " (0: a card was swiped)");
        CardInfo card = Magcard.getInstance().readUnEncryptTrack();
        System.out.println("card: " + card.getCardNo() + ", track 2 " + card.getTk2());

        Printer2 printer = Printer2.getInstance();
        printer.initPrinter();
        printer.appendPrnStr("Flash Stores", FontLattice.TWENTY_FOUR, true);
        printer.appendPrnStr("SALE  INR 250.00", FontLattice.SIXTEEN, false);
        printer.appendPrnStr("Card " + card.getCardNo().substring(card.getCardNo().length() - 4), FontLattice.SIXTEEN, false);
        System.out.println("print: " + printer.startPrint());
        List<byte[]> paper = device.printer.tearOff();
        System.out.println("paper, " + paper.size() + " dot lines:");
        // four dot lines and two dots a character, as braille cells
        for (int y = 0; y < paper.size(); y += 4) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < 384; x += 2) {
                int cell = 0x2800;
                int[] bits = {0x01, 0x08, 0x02, 0x10, 0x04, 0x20, 0x40, 0x80};
                for (int i = 0; i < 8; i++) if (dot(paper, y + (i < 6 ? i / 2 : 3), x + i % 2)) cell |= bits[i];
                row.append((char) cell);
            }
            System.out.println(row.toString().replaceAll("\u2800+$", ""));
        }
    }

    private static boolean dot(List<byte[]> paper, int y, int x) {
        return y < paper.size() && (paper.get(y)[x / 8] & (0x80 >> (x % 8))) != 0;
    }
}
