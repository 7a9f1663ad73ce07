package app.retailer.emi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * EMI / repayment math: derived loan figures, due counts and the installment schedule.
 *
 * A loan is spread evenly over its tenure:
 *      total = principal + interest - down payment
 *      emi   = total / tenure
 */
public abstract class LoanCalculator {

  /** Whether a loan's repayment cadence is weekly. */
  public static boolean isWeekly(String repaymentFrequency) {
    // Null or padded input is accepted; any value other than "weekly", in any case, means monthly.
    return repaymentFrequency != null && "weekly".equalsIgnoreCase(repaymentFrequency.trim());
  }

  /**
   * Adds repayment periods to a start date: +{@code periods} months for a monthly loan, or
   * +{@code periods} weeks for a weekly loan.
   */
  public static Date addInstallmentPeriod(Date start, int periods, boolean weekly) {
    if (!weekly) return addMonths(start, periods);
    Calendar cal = Calendar.getInstance();
    cal.setTime(start);
    // Adds calendar days, not milliseconds, so the time of day is kept across daylight-saving
    // changes.
    cal.add(Calendar.DAY_OF_MONTH, 7 * periods);
    return cal.getTime();
  }

  /** All derived loan figures, computed once from the raw schedule fields. */
  public static final class Loan {
    public final boolean isWeekly; // repayment cadence: weekly = 1 installment/week, else 1/month
    public final double principal;
    public final double downPayment;
    public final double totalAmount;
    public final double installmentAmount;
    public final int tenure;
    public final double amountPaid;
    public final Date startDate;

    public final int paidCount;
    public final int dueCount;
    public final double dueAmount;
    public final double overdueAmount;
    public final double remainingBalance;
    public final boolean isCompleted;
    public final Date nextDueDate;
    public final int overdueDays;          // days the next unpaid installment is overdue, 0 if none

    // asOf is the "today" against which installments are counted as due.
    Loan(double principal, double downPayment, double interest, int tenure,
         double amountPaid, Date startDate, Date asOf, boolean isWeekly) {
      this.isWeekly = isWeekly;
      this.principal = principal;
      this.downPayment = downPayment;
      // Clamped at 0 so a down payment above principal plus interest never gives a negative total
      // or installment.
      this.totalAmount = Math.max(0, principal + interest - downPayment);
      // Rounded per installment, so tenure x installment can fall a few paise short of the total,
      // e.g. 10000 over 3 gives 3333.33 each, summing to 9999.99.
      this.installmentAmount = tenure > 0 ? roundTwoDecimals(totalAmount / tenure) : 0;
      this.tenure = tenure;
      this.amountPaid = amountPaid;
      this.startDate = startDate;

      // Same test as isValid(); when it fails, dueAmount is 0 and nextDueDate is null.
      boolean scheduleValid = installmentAmount > 0 && tenure > 0 && startDate != null;
      // Paid count per row = floor(paidTotal / emi): a combined payment equal to N x emi clears N.
      int computedPaid = installmentAmount > 0
          // ~1e-9 absorbs floating-point error in the division.
          ? (int) Math.floor(roundTwoDecimals(amountPaid) / installmentAmount + 1e-9)
          : 0;
      // Capped at tenure when tenure is known, so an overpayment never counts more rows than
      // exist; never negative.
      this.paidCount = Math.max(0, tenure > 0 ? Math.min(computedPaid, tenure) : computedPaid);
      this.dueCount = countDueInstallments(startDate, tenure, asOf, isWeekly);
      this.dueAmount = scheduleValid ? roundTwoDecimals(dueCount * installmentAmount) : 0; // expected so far
      // Uses the raw amount paid rather than paidCount, so a partial payment still reduces the
      // overdue amount.
      this.overdueAmount = roundTwoDecimals(Math.max(0, dueAmount - amountPaid));          // gap between expected and paid
      this.remainingBalance = roundTwoDecimals(Math.max(0, totalAmount - amountPaid));
      // A zero total never counts as completed.
      this.isCompleted = totalAmount > 0 && amountPaid >= totalAmount;
      // Next unpaid installment due date = start + paidCount periods, so this EMI's own due day
      // is preserved (e.g. monthly loan starts Jan 8, paidCount = 4 rows -> May 8).
      this.nextDueDate = (scheduleValid && paidCount < tenure)
          ? addInstallmentPeriod(startDate, paidCount, isWeekly) : null;
      // Counted from the oldest row not fully paid, e.g. monthly start Jan 8, 2 rows paid, asOf
      // Apr 10 -> next due Mar 8 -> 33 days.
      this.overdueDays = (hasOverdue() && nextDueDate != null && !nextDueDate.after(asOf))
          ? (int) LoanCalculator.daysBetween(nextDueDate, asOf) : 0;
    }

    /** Overdue when the amount paid falls short of the amount due so far (beyond rounding noise). */
    public boolean hasOverdue() {
      // overdueAmount is already rounded to two decimals, so any shortfall of 0.01 or more counts.
      return overdueAmount > 0.001;
    }

    /**
     * True for an on-track loan whose next repayment falls within {@code windowDays} (inclusive of
     * today). Overdue loans are excluded.
     */
    public boolean isDueWithin(int windowDays, Date asOf) {
      if (nextDueDate == null || hasOverdue()) return false;
      // Whole calendar days, so a window of 0 matches only a repayment due today.
      long diff = daysBetween(asOf, nextDueDate);
      return diff >= 0 && diff <= windowDays;
    }

    public boolean isValid() {
      return installmentAmount > 0 && tenure > 0 && startDate != null;
    }
  }

  public static Loan createLoan(String principal, String downPayment, String emiAmount,
                                String tenure, String amountPaid, String startDate,
                                Date asOf, String repaymentFrequency, String processingFee) {
    // Blank or unparseable inputs become 0 or a null date, which leaves the loan invalid instead
    // of throwing.
    return new Loan(parseAmount(principal), parseAmount(downPayment), parseAmount(processingFee),
        parseCount(tenure), parseAmount(amountPaid), parseDate(startDate), asOf, isWeekly(repaymentFrequency));
  }

  /** Parses a currency string, returning 0 when blank or unparseable. */
  public static double parseAmount(String value) {
    if (value == null) return 0;
    // Only digits and dots survive, so "₹1,250.50" parses as 1250.5; a minus sign is dropped, so
    // the result is never negative.
    String cleaned = value.replaceAll("[^0-9.]", "");
    if (cleaned.isEmpty()) return 0;
    try {
      return Double.parseDouble(cleaned);
    } catch (NumberFormatException ignored) {
      return 0;
    }
  }

  /** Parses a server date, or null when it is blank / an invalid "0000-00-00 00:00:00". */
  public static Date parseDate(String value) {
    if (value == null) return null;
    String trimmed = value.trim();
    // Any text containing "0000", the 1970-01-01 epoch day or the literal "null" is treated as no
    // date.
    if (trimmed.isEmpty() || trimmed.contains("0000")
        || trimmed.startsWith("1970-01-01") || trimmed.equalsIgnoreCase("null")) {
      return null;
    }
    // Tried in order and the first successful parse wins; parse(String) need not consume the whole
    // text, and the result is cut to midnight either way.
    String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "d-M-yyyy", "dd-MM-yyyy",
        "dd/MM/yyyy", "d/M/yyyy"};
    for (String pattern : patterns) {
      try {
        DateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Non-lenient, so impossible dates such as 31/02/2024 fall through to the next pattern
        // instead of rolling over.
        format.setLenient(false);
        return startOfDay(format.parse(trimmed));
      } catch (Exception ignored) {
        // try next pattern
      }
    }
    return null;
  }

  /** Parses a whole-number string, returning 0 when blank, malformed or implausibly long. */
  public static int parseCount(String value) {
    if (value == null) return 0;
    String digits = value.replaceAll("[^0-9]", "");
    // At most 9 digits always fits in an int; "12 months" parses as 12.
    if (digits.isEmpty() || digits.length() > 9) return 0;
    try {
      return Integer.parseInt(digits);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  private static double roundTwoDecimals(double value) {
    return Math.round(value * 100.0) / 100.0;
  }

  /**
   * Number of installments whose due date has arrived by {@code asOf}. Monthly counts elapsed
   * calendar months; weekly counts whole 7-day periods (day 0 is instalment 1). Never exceeds
   * tenure.
   */
  public static int countDueInstallments(Date startDate, int tenure, Date asOf, boolean isWeekly) {
    if (isWeekly) {
      if (startDate == null || tenure <= 0 || asOf.before(startDate)) return 0;
      // 604800000 ms is 7 days. Start Jan 1, asOf Jan 14 gives 1 whole week -> 2 due; Jan 15 gives
      // 2 -> 3 due.
      long weeksElapsed = (asOf.getTime() - startDate.getTime()) / 604800000L;
      return (int) Math.max(0, Math.min(tenure, weeksElapsed + 1));
    }
    return countMonthsDue(startDate, tenure, asOf);
  }

  private static int countMonthsDue(Date startDate, int tenure, Date asOf) {
    if (startDate == null || tenure <= 0 || asOf.before(startDate)) return 0;

    Calendar start = Calendar.getInstance();
    start.setTime(startDate);
    Calendar today = Calendar.getInstance();
    today.setTime(asOf);

    // Start Jan 8, asOf Mar 10: 2 months, and day 10 >= 8 adds one, so 3 due (Jan 8, Feb 8, Mar
    // 8); asOf Mar 5 gives 2.
    int months = (today.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
        + (today.get(Calendar.MONTH) - start.get(Calendar.MONTH));
    // Day 0 is instalment 1, so an instalment whose day-of-month has arrived counts; in a shorter
    // month that day is its last, as addMonths clamps it.
    if (today.get(Calendar.DAY_OF_MONTH)
        >= Math.min(start.get(Calendar.DAY_OF_MONTH), today.getActualMaximum(Calendar.DAY_OF_MONTH))) {
      months += 1;
    }
    return Math.max(0, Math.min(tenure, months));
  }

  /** How an individual installment in the schedule is currently settled. */
  public enum InstallmentStatus { PAID, PARTIAL, OVERDUE, UPCOMING }

  /** One row of the installment schedule: what is owed, how much was paid, and when. */
  public static final class Installment {
    public final int number;
    public final Date dueDate;
    public final double amount;          // expected installment amount
    public final double paidAmount;      // amount actually credited to this installment
    public final InstallmentStatus status;

    Installment(int number, Date dueDate, double amount, double paidAmount,
                InstallmentStatus status) {
      this.number = number;
      this.dueDate = dueDate;
      this.amount = amount;
      this.paidAmount = paidAmount;
      this.status = status;
    }
  }

  /** True when an installment falls due on {@code date} and is not fully paid. */
  public static boolean hasDueInstallment(Loan loan, Date date) {
    if (loan == null || date == null) return false;
    for (Installment inst : buildSchedule(loan, date)) {
      // Compared by calendar day because due dates carry the start date's time of day.
      if (isSameDay(inst.dueDate, date) && inst.status != InstallmentStatus.PAID) return true;
    }
    return false;
  }

  /** True when any installment is overdue (or partially paid) as of {@code date}. */
  public static boolean hasOverdueInstallment(Loan loan, Date date) {
    if (loan == null || date == null) return false;
    // Midnight of the given day, so an installment due today is not yet counted as overdue.
    Date now = startOfDay(date);
    for (Installment inst : buildSchedule(loan, date)) {
      if (inst.dueDate.before(now)
          && (inst.status == InstallmentStatus.OVERDUE || inst.status == InstallmentStatus.PARTIAL)) {
        return true;
      }
    }
    return false;
  }

  /** True when two dates fall on the same calendar day. */
  private static boolean isSameDay(Date a, Date b) {
    if (a == null || b == null) return false;
    Calendar c1 = Calendar.getInstance();
    c1.setTime(a);
    Calendar c2 = Calendar.getInstance();
    c2.setTime(b);
    return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
        && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
  }

  /**
   * Builds the row-by-row repayment schedule (at most 120 rows), settling the amount paid
   * oldest first: each row is PAID, PARTIAL or OVERDUE (due-but-unpaid), or UPCOMING.
   */
  public static List<Installment> buildSchedule(Loan loan, Date asOf) {
    List<Installment> schedule = new ArrayList<>();
    // An invalid loan yields an empty schedule, so the due/overdue checks return false.
    if (!loan.isValid()) return schedule;

    // Never more than 120 rows, even for a longer tenure.
    int n = Math.min(loan.tenure, 120);
    double cumulative = 0;
    for (int i = 1; i <= n; i++) {
      Date due = addInstallmentPeriod(loan.startDate, i - 1, loan.isWeekly);
      double emi = loan.installmentAmount;
      InstallmentStatus status;
      double paid;
      // Running total rounded each step so row boundaries stay on two decimals, e.g. 3333.33 then
      // 6666.66.
      double upTo = roundTwoDecimals(cumulative + emi);
      // Payments fill rows oldest first: emi 1000, paid 2500 -> rows 1-2 PAID, row 3 PARTIAL with
      // 500, later rows OVERDUE or UPCOMING.
      if (loan.amountPaid >= upTo) {
        status = InstallmentStatus.PAID;
        paid = emi;
      } else if (loan.amountPaid > cumulative) {
        status = InstallmentStatus.PARTIAL;
        paid = roundTwoDecimals(loan.amountPaid - cumulative);
      } else {
        // A row due at or before asOf with nothing credited is OVERDUE.
        status = due.after(asOf) ? InstallmentStatus.UPCOMING : InstallmentStatus.OVERDUE;
        paid = 0;
      }
      schedule.add(new Installment(i, due, emi, paid, status));
      cumulative = upTo;
    }
    return schedule;
  }

  public static Date addMonths(Date start, int months) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(start);
    // Calendar clamps to month end: Jan 31 plus one month gives Feb 28 or 29.
    cal.add(Calendar.MONTH, months);
    return cal.getTime();
  }

  /** Whole calendar days between two instants (to.day - from.day), DST/time-of-day safe. */
  public static long daysBetween(Date from, Date to) {
    Date a = startOfDay(from);
    Date b = startOfDay(to);
    // Rounding instead of truncating absorbs the 23- or 25-hour days at daylight-saving changes.
    return Math.round((b.getTime() - a.getTime()) / 86_400_000.0);
  }

  private static Date startOfDay(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }

  /**
   * Whether a due date string falls on the calendar day of {@code on}. Accepts the same server
   * formats as {@link #parseDate} (yyyy-MM-dd HH:mm:ss, yyyy-MM-dd, ...).
   */
  public static boolean isDueOn(String due, Date on) {
    Date d = parseDate(due);
    return d != null && daysBetween(d, on) == 0;
  }

  public static String formatRupees(double value) {
    // Rounded to whole units before grouping, so paise are dropped.
    long rounded = Math.round(value);
    boolean negative = rounded < 0;
    String digits = Long.toString(Math.abs(rounded));
    if (digits.length() > 3) {
      String head = digits.substring(0, digits.length() - 3);
      StringBuilder grouped = new StringBuilder();
      // Head digits are grouped in pairs from the right: 1234567 -> "12,34" + ",567" ->
      // ₹12,34,567.
      for (int i = head.length(); i > 0; i -= 2) {
        int start = Math.max(0, i - 2);
        grouped.insert(0, head.substring(start, i));
        if (start > 0) grouped.insert(0, ',');
      }
      digits = grouped + "," + digits.substring(digits.length() - 3);
    }
    return (negative ? "-₹" : "₹") + digits;
  }
}
