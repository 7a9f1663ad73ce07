/*
 * Pins the loan arithmetic and the checks built on it. Instalments are counted by calendar day,
 * and paid money settles them oldest first. The due and overdue checks follow from that, along
 * with the lenient date, amount and count parsers and rupee formatting. Every case builds its
 * dates with the local helper and passes the reference day in, so no result follows the clock.
 */
package app.retailer.emi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.retailer.emi.LoanCalculator.InstallmentStatus;
import app.retailer.emi.LoanCalculator.Loan;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** The loan math the customer rows and the due screen rest on. */
public class LoanCalculatorTest {

    /**
     * clear() zeroes every field, seconds and milliseconds included, so built dates compare
     * exactly; the month argument is 1-based.
     */
    private static Date day(int y, int m, int d, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, hour, 0);
        return c.getTime();
    }

    private static Date day(int y, int m, int d) { return day(y, m, d, 0); }

    /** As UserListAdapter calls it: price 11500 + fee 500 - down 2000 = 10000, 10 x 1000 monthly from 8 Jan 2024. */
    private static Loan loan(String paid, Date asOf) {
        return LoanCalculator.createLoan("11500", "2000", "1000", "10 months", paid, "2024-01-08", asOf, "monthly", "500");
    }

    @Test
    public void dueCountsTurnOnTheInstalmentDay() {
        Date jan8 = day(2024, 1, 8);
        // With monthly instalments on the 8th, nothing is due before the first day and one is due
        // on it. The count rises only on each later 8th and is capped at the instalment total.
        assertEquals(0, LoanCalculator.countDueInstallments(jan8, 12, day(2024, 1, 7), false));
        assertEquals(1, LoanCalculator.countDueInstallments(jan8, 12, jan8, false));
        assertEquals(2, LoanCalculator.countDueInstallments(jan8, 12, day(2024, 3, 7), false));
        assertEquals(3, LoanCalculator.countDueInstallments(jan8, 12, day(2024, 3, 8), false));
        assertEquals(12, LoanCalculator.countDueInstallments(jan8, 12, day(2026, 1, 1), false));

        // Frequency text is trimmed and compared without case; null is not weekly.
        boolean weekly = LoanCalculator.isWeekly(" Weekly ");
        Date jan1 = day(2024, 1, 1);
        assertEquals(1, LoanCalculator.countDueInstallments(jan1, 4, jan1, weekly));
        assertEquals(2, LoanCalculator.countDueInstallments(jan1, 4, day(2024, 1, 14), weekly));
        assertEquals(3, LoanCalculator.countDueInstallments(jan1, 4, day(2024, 1, 15), weekly));
        assertEquals(4, LoanCalculator.countDueInstallments(jan1, 4, day(2024, 3, 1), weekly));
        assertEquals(day(2024, 1, 22), LoanCalculator.addInstallmentPeriod(jan1, 3, weekly));
        assertFalse(LoanCalculator.isWeekly(null));
    }

    @Test
    public void scheduleSettlesPaymentsOldestFirst() {
        // Four monthly days have passed. 2500 pays two instalments in full and 500 of the third,
        // so the overdue amount is 4000 - 2500 = 1500 and the balance is 10000 - 2500 = 7500. The
        // next due is the part-paid third, which is 33 days late (23 left in March plus 10).
        Loan l = loan("2500", day(2024, 4, 10));
        assertEquals(10000, l.totalAmount, 0.001);
        assertEquals(1000, l.installmentAmount, 0.001);
        assertEquals(2, l.paidCount);
        assertEquals(4, l.dueCount);
        assertEquals(1500, l.overdueAmount, 0.001);
        assertEquals(7500, l.remainingBalance, 0.001);
        assertEquals(day(2024, 3, 8), l.nextDueDate);
        assertEquals(33, l.overdueDays);
        assertFalse(l.isCompleted);

        // Payment is handed out to the rows in order, so the third row holds the 500 remainder and
        // the fourth, past but unpaid, is overdue.
        List<LoanCalculator.Installment> rows = LoanCalculator.buildSchedule(l, day(2024, 4, 10));
        assertEquals(10, rows.size());
        InstallmentStatus[] expected = {InstallmentStatus.PAID, InstallmentStatus.PAID,
                InstallmentStatus.PARTIAL, InstallmentStatus.OVERDUE, InstallmentStatus.UPCOMING};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], rows.get(i).status);
        assertEquals(500, rows.get(2).paidAmount, 0.001);
        assertEquals(day(2024, 5, 8), rows.get(4).dueDate);

        // A fully paid loan has no next due day and no overdue days.
        Loan done = loan("10000", day(2024, 4, 10));
        assertTrue(done.isCompleted);
        assertNull(done.nextDueDate);
        assertEquals(0, done.overdueDays);
    }

    @Test
    public void dueAndOverdueChecks() {
        // On track on 20 Feb (2 due, 2500 paid); the third row, due 8 Mar, is part paid.
        Loan l = loan("2500", day(2024, 2, 20));
        assertFalse(l.hasOverdue());
        // The third instalment is 7 days off, so a 7-day window takes it and a 6-day window does
        // not. With 0 days only the same calendar day counts, whatever the hour.
        assertTrue(l.isDueWithin(7, day(2024, 3, 1)));
        assertFalse(l.isDueWithin(6, day(2024, 3, 1)));
        assertTrue(l.isDueWithin(0, day(2024, 3, 8, 15)));
        // An unpaid instalment falling due on the reference day itself is not reported as due
        // within the window.
        assertFalse(loan("0", day(2024, 1, 8)).isDueWithin(7, day(2024, 1, 8)));

        // Due holds only on the calendar day of the first unpaid instalment. From the next day it
        // is overdue instead, unless 3000 already covers it.
        assertTrue(LoanCalculator.hasDueInstallment(l, day(2024, 3, 8, 15)));
        assertFalse(LoanCalculator.hasDueInstallment(l, day(2024, 2, 8)));
        assertFalse(LoanCalculator.hasDueInstallment(l, day(2024, 3, 9)));
        assertFalse(LoanCalculator.hasOverdueInstallment(l, day(2024, 3, 8, 15)));
        assertTrue(LoanCalculator.hasOverdueInstallment(l, day(2024, 3, 9)));
        assertFalse(LoanCalculator.hasOverdueInstallment(loan("3000", day(2024, 2, 20)), day(2024, 3, 9)));

        // The zero date cannot be parsed, so the loan is invalid and reports nothing overdue or
        // due.
        Loan undated = LoanCalculator.createLoan("11000", "2000", "", "10", "0", "0000-00-00 00:00:00",
                day(2024, 4, 10), "", "1000");
        assertFalse(undated.isValid());
        assertFalse(LoanCalculator.hasOverdueInstallment(undated, day(2024, 4, 10)));
        assertEquals(0, undated.dueAmount, 0.001);

        assertTrue(LoanCalculator.isDueOn("2024-03-08 10:30:00", day(2024, 3, 8, 18)));
        assertFalse(LoanCalculator.isDueOn("2024-03-07", day(2024, 3, 8)));
        assertFalse(LoanCalculator.isDueOn(null, day(2024, 3, 8)));
    }

    @Test
    public void parsing() {
        Date mar8 = day(2024, 3, 8);
        for (String s : new String[]{"2024-03-08 10:30:00", "2024-03-08", "8-3-2024", "08-03-2024",
                "08/03/2024", "8/3/2024"}) {
            assertEquals(s, mar8, LoanCalculator.parseDate(s));
        }
        // Blank, placeholder, impossible and wordy inputs all give null; 31/02 is not rolled into
        // March.
        for (String s : new String[]{null, " ", "0000-00-00 00:00:00", "1970-01-01 05:30:00", " null ",
                "31/02/2024", "soon"}) {
            assertNull(s, LoanCalculator.parseDate(s));
        }

        // The currency sign and grouping commas are dropped and a minus sign is ignored; malformed
        // or null text gives 0.
        assertEquals(1250.5, LoanCalculator.parseAmount("₹1,250.50"), 0.001);
        assertEquals(300, LoanCalculator.parseAmount("-300"), 0.001);
        assertEquals(0, LoanCalculator.parseAmount("1.2.3"), 0.001);
        assertEquals(0, LoanCalculator.parseAmount(null), 0.001);
        // Leading digits are read, so a unit word may follow them; a ten-digit count, or no digits
        // at all, gives 0.
        assertEquals(12, LoanCalculator.parseCount("12 months"));
        assertEquals(0, LoanCalculator.parseCount("1234567890"));
        assertEquals(0, LoanCalculator.parseCount("none"));
    }

    @Test
    public void rupeesUseIndianGrouping() {
        // Indian grouping keeps the last three digits together and pairs the rest. Amounts round
        // to whole rupees, half up, with any minus sign ahead of the symbol.
        assertEquals("₹999", LoanCalculator.formatRupees(999));
        assertEquals("₹1,00,000", LoanCalculator.formatRupees(100000));
        assertEquals("₹12,34,567", LoanCalculator.formatRupees(1234566.5));
        assertEquals("-₹12,34,567", LoanCalculator.formatRupees(-1234567.4));
    }
}
