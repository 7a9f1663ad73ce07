/*
 * Shows a filterable, searchable list of customer accounts with their loan state, badges and
 * avatars. allUsers is a private copy of the full list, while visibleUsers is the caller's own
 * list, cleared and refilled by applyFilter each time the filter mode, the search query or the
 * reference date changes. Loan figures come from LoanCalculator and are computed once per model
 * object and cached by identity. They feed both the filter modes and the row binding.
 * countByFilter reports how many accounts fall into each mode, and the optional refresh callback
 * runs after each rebuild.
 */
package app.ui.adapter;

import app.retailer.emi.LoanCalculator;
import app.retailer.emi.LoanCalculator.Loan;
import app.ui.widget.ViewBuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {

    /**
     * One slot per filter mode 0 to 13 handled by matchesFilter; countByFilter sizes its result by
     * it.
     */
    private static final int MAX_FILTERS = 14;
    /**
     * Keyed by object identity, so the model's equals and hashCode play no part and two equal but
     * distinct models get separate loans.
     */
    private final Map loanCache = new IdentityHashMap();
    /**
     * Taken once at construction. Loans, mode 4 and the due-within-7-days check measure against
     * it, so it doesn't advance while the adapter lives.
     */
    private final Date today = new Date();
    /**
     * Used only by modes 12 and 13; starts at construction time and is replaced by
     * setReferenceDate.
     */
    private Date referenceDate = new Date();
    /**
     * The same list object the caller passed in; applyFilter clears and refills it.
     */
    List visibleUsers;
    List allUsers;
    private final Context context;
    OnUserClickListener listener;
    /**
     * The English locale keeps the three-letter month abbreviation the same on every device.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    private Runnable refreshCallback;
    private int filterMode = 0;
    private String searchQuery = "";

    /**
     * performFiltering runs off the main thread and only trims the constraint. publishResults runs
     * on the main thread, where the query is stored and the list rebuilt; the actual matching
     * happens in applyFilter.
     */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults r = new FilterResults();
            // A null constraint becomes the empty query, which matches every account.
            r.values = constraint == null ? "" : constraint.toString().trim();
            return r;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            searchQuery = results.values instanceof String ? (String) results.values : "";
            applyFilter();
        }
    };

    // ================= INTERFACE =================
    public interface OnUserClickListener {
        void onUserClick(AllUserModel user);
    }

    public UserListAdapter(Context context, List users, OnUserClickListener listener) {
        this.context = context;
        this.visibleUsers = users;
        // The copy must be taken before applyFilter clears visibleUsers, since both start as the
        // same list; the caller's list therefore has to be mutable.
        this.allUsers = new ArrayList(users);
        this.listener = listener;
        // Warm the loan cache.
        for (int i = 0; i < allUsers.size(); i++) {
            loanOf((AllUserModel) allUsers.get(i));
        }
        // The default mode 0 leaves deleted users out from the start.
        applyFilter();
    }

    /**
     * Returns the cached loan for this exact object, building it on first use from the model's
     * amounts, tenure, dates and fee against the fixed today. Later changes to the model's fields
     * are not reflected.
     */
    private Loan loanOf(AllUserModel u) {
        Loan L = (Loan) loanCache.get(u);
        if (L == null) {
            L = LoanCalculator.createLoan(u.getMobileAmount(), u.getDownPayment(),
                u.getEmiAmount(), u.getEmiDuration(), u.getAmountPaid(),
                u.getEmiDate(), today, u.getEmiFrequency(), u.getProcessingFee());
            loanCache.put(u, L);
        }
        return L;
    }

    /**
     * Closed either by a status of "closed" in any case with surrounding spaces ignored, such as "
     * CLOSED ", or by the calculator marking the loan completed.
     */
    private static boolean isClosed(AllUserModel u, Loan L) {
        return "closed".equalsIgnoreCase(nullToEmpty(u.getLoanStatus()).trim()) || L.isCompleted;
    }

    /**
     * Decides membership for one mode. The deleted and lock flags go through parseIntOrZero, so a
     * null or non-numeric flag counts as not deleted and unlocked.
     */
    private boolean matchesFilter(AllUserModel u, int mode) {
        int isDeleted = parseIntOrZero(u.getIsDeleted());
        int isLock = parseIntOrZero(u.getIsLock());
        switch (mode) {
            case 0: return isDeleted == 0;                  // Everything not deleted, incl. closed
            case 1: return isDeleted == 0 && isLock == 0;
            case 2: return isDeleted == 0 && isLock == 1;   // Locked accounts
            case 3: return isDeleted == 1;                  // Deleted accounts
            // Asks LoanCalculator.isDueOn with the account's added date and the fixed today, not
            // with its loan.
            case 4: return isDeleted == 0 && LoanCalculator.isDueOn(u.getAddedDate(), today);
            case 5: { // Due within 7 days
                Loan L = loanOf(u);
                return isDeleted == 0 && !isClosed(u, L) && L.isDueWithin(7, today);
            }
            // Not tied to the deleted flag, so closed accounts that are deleted also count here.
            case 6: return isClosed(u, loanOf(u));          // Closed accounts
            // Needs a non-null last-seen value, since it is trimmed directly.
            case 7: return isDeleted == 0 && u.getLastSeen().trim().isEmpty();     // Never reported
            case 8: return isDeleted == 0 && "New Device".equals(u.getInstallationType());
            case 9: return isDeleted == 0 && "Old Device".equals(u.getInstallationType());
            case 10: { // Overdue payment
                Loan L = loanOf(u);
                return isDeleted == 0 && !isClosed(u, L) && L.overdueAmount > 0;
            }
            case 11: return isDeleted == 0;                 // Unique accounts (deduped by mobile)
            // Modes 12 and 13 check installments against referenceDate instead of today, so only
            // they react to setReferenceDate.
            case 12: {
                Loan L = loanOf(u);
                return isDeleted == 0 && !isClosed(u, L) && LoanCalculator.hasDueInstallment(L, referenceDate);
            }
            case 13: { // Overdue installment
                Loan L = loanOf(u);
                return isDeleted == 0 && !isClosed(u, L)
                        && LoanCalculator.hasOverdueInstallment(L, referenceDate);
            }
            // Any other number, including negatives, lets every account through.
            default: return true;
        }
    }

    /**
     * A query with any digit is matched as a substring of the ID, either IMEI or the mobile
     * number, so "98" finds a mobile containing 98 and "ab1" never checks the name. A query
     * without digits is matched case-insensitively against the name.
     */
    private static boolean matchesSearch(AllUserModel u, String q) {
        if (q == null || q.isEmpty()) return true;

        if (q.matches(".*\\d.*")) {
            return nullToEmpty(u.getId()).contains(q)
                || nullToEmpty(u.getImei()).contains(q)
                || nullToEmpty(u.getImei2()).contains(q)
                || nullToEmpty(u.getMobile()).contains(q);
        } else {
            return nullToEmpty(u.getName()).toLowerCase(Locale.ROOT)
                .contains(q.toLowerCase(Locale.ROOT));
        }
    }


    /**
     * Rebuilds in allUsers order, then calls notifyDataSetChanged() and the refresh callback, in that order.
     */
    private void applyFilter() {
        // Clears the caller's list in place before refilling it.
        visibleUsers.clear();
        // Unique Account (11) dedupes by mobile number; reset the seen-set each pass.
        HashSet seenMobiles = (filterMode == 11) ? new HashSet() : null;
        for (AllUserModel u : (List<AllUserModel>) allUsers) {
            if (matchesFilter(u, filterMode) && matchesSearch(u, searchQuery)) {
                if (seenMobiles != null) {
                    String mobile = nullToEmpty(u.getMobile()).trim();
                    // The first account in allUsers order keeps its mobile. Null and blank mobiles
                    // all trim to "", so only the first account without a mobile survives.
                    if (!seenMobiles.add(mobile)) continue; // already rendered this mobile
                }
                visibleUsers.add(u);
            }
        }
        // A full refresh, since the whole list may differ from the last pass.
        notifyDataSetChanged();
        // Runs after notify, so the callback sees the new getVisibleCount().
        if (refreshCallback != null) refreshCallback.run();
    }

    private static String nullToEmpty(String s) { return s == null ? "" : s; }

    /** Safely parses an int-ish string (e.g. "0", "1", "2") to primitive int, 0 for null/blank/invalid. */
    private static int parseIntOrZero(String s) {
        if (s == null || s.trim().isEmpty()) return 0;
        try {
            // Surrounding spaces are trimmed first, so " 1 " reads as 1.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A null date is ignored and leaves the list as it is.
     */
    public void setReferenceDate(java.util.Date date) {
        if (date != null) {
            this.referenceDate = date;
            applyFilter();
        }
    }

    /**
     * Only one callback is kept; a new one replaces the old, and null removes it.
     */
    public void setOnChangedListener(Runnable listener) {
        this.refreshCallback = listener;
    }

    /**
     * Counts over allUsers with no search query and no mobile dedupe, so slot 11 always equals
     * slot 0, and one account may count in several slots.
     */
    public int[] countByFilter() {
        int[] out = new int[MAX_FILTERS];
        for (AllUserModel u : (List<AllUserModel>) allUsers) {
            for (int i = 0; i < MAX_FILTERS; i++) {
                if (matchesFilter(u, i)) out[i]++;
            }
        }
        return out;
    }

    /**
     * No range check: a mode outside 0 to 13 shows every account through the default case.
     */
    public void setFilterMode(int mode) {
        this.filterMode = mode;
        applyFilter();
    }

    /** Filter that applies its constraint as the search query. */
    public Filter getFilter() { return filter; }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
            .inflate(R.layout.item_user, parent, false);
        return new UserViewHolder(v);
    }

        @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        AllUserModel u = (AllUserModel) visibleUsers.get(position);
        Loan L = loanOf(u);
        Context ctx = holder.itemView.getContext();
        int isDeleted = parseIntOrZero(u.getIsDeleted());
        // The confirmed lock flag wins when present; only when it is null does the requested
        // isLock value decide the locked state.
        int isLockEnduring = parseIntOrZero(u.getLockConfirmed() != null ? u.getLockConfirmed() : u.getIsLock());
        int isLockPending = parseIntOrZero(u.getLockPending());
        boolean isDel = isDeleted == 1;
        boolean isLocked = isLockEnduring == 1;
        boolean isPending = isLockPending == 1;
        boolean isClosed = isClosed(u, L);

        holder.nameText.setText(nullToEmpty(u.getName()));
        holder.mobileText.setText(nullToEmpty(u.getMobile()));
        loadProfileImage(holder, u);

        // An added date that LoanCalculator can't parse shows a dash.
        Date added = LoanCalculator.parseDate(u.getAddedDate());
        holder.addedDateText.setText(added != null ? dateFormat.format(added) : "—");
        holder.accountStatusBadge.setText(isDel ? R.string.badge_deleted
                                : R.string.badge_active);
        ViewBuilder.applyStatusStyle(holder.accountStatusBadge, isDel
                ? ViewBuilder.StatusType.NEUTRAL : ViewBuilder.StatusType.SUCCESS);

        boolean isExt = u.isExternal();
        // External users without a principal amount get no EMI-state badge.
        final boolean hideEmiState = isExt && !(L.principal > 0);
        boolean showEmiState = !hideEmiState;
        holder.emiStatusBadge.setVisibility(showEmiState ? View.VISIBLE : View.GONE);
        if (showEmiState) {
            holder.emiStatusBadge.setText(isClosed ? R.string.emi_closed
                                     : R.string.emi_running);
            ViewBuilder.applyStatusStyle(holder.emiStatusBadge, isClosed
                    ? ViewBuilder.StatusType.NEUTRAL : ViewBuilder.StatusType.SUCCESS);
        }

        // External accounts hide the ID line.
        if (isExt) {
            holder.idText.setVisibility(View.GONE);
        } else {
            holder.idText.setVisibility(View.VISIBLE);
            holder.idText.setText(ctx.getString(R.string.id_value,
                    nullToEmpty(u.getId())));
        }

        holder.modelText.setText(orDash(u.getModel()));

        // Deleted accounts hide the lock badge, though its text and style are still set below.
        holder.lockStatusBadge.setVisibility(isDel ? View.GONE : View.VISIBLE);
        // A pending change takes precedence and is styled as a warning. isLock tells which way it
        // is going: 1 gives lock pending and anything else gives unlock pending.
        if (isPending) {
            int isLock = parseIntOrZero(u.getIsLock());
            holder.lockStatusBadge.setText(isLock == 1
                    ? R.string.lock_pending
                    : R.string.unlock_pending);
            ViewBuilder.applyStatusStyle(holder.lockStatusBadge, ViewBuilder.StatusType.WARNING);
        } else {
            holder.lockStatusBadge.setText(isLocked ? R.string.lock_locked
                                      : R.string.unlock_unlocked);
            ViewBuilder.applyStatusStyle(holder.lockStatusBadge, isLocked
                    ? ViewBuilder.StatusType.ERROR : ViewBuilder.StatusType.INFO);
        }
        holder.imeiText.setText(orDash(u.getImei()));
        holder.imei2Text.setText(orDash(u.getImei2()));

        // Non-positive amounts and tenures show a dash.
        holder.totalAmountText.setText(L.totalAmount > 0
                ? LoanCalculator.formatRupees(L.totalAmount) : "—");
        holder.downPaymentText.setText(L.downPayment > 0
                ? ctx.getString(R.string.down_payment_value,
                        LoanCalculator.formatRupees(L.downPayment))
                : "—");
        // Paid count over tenure; for example, 3 paid of 12 shows "3/12".
        holder.installmentsText.setText(L.tenure > 0
                ? L.paidCount + "/" + L.tenure : "—");

        // Closed loans show a dash even if the calculator still has a next due date.
        holder.nextDueText.setText(isClosed || L.nextDueDate == null ? "—" : dateFormat.format(L.nextDueDate));

        String inst = u.getInstallationType();
        // The row and its text view may be missing from the layout and are null-checked. The
        // installation type itself must be non-null, because isEmpty is called on it.
        if (holder.installationTypeRow != null) {
            holder.installationTypeRow.setVisibility(inst.isEmpty() ? View.GONE : View.VISIBLE);
            if (holder.installationTypeText != null) holder.installationTypeText.setText(inst);
        }

        // Hidden for deleted or closed accounts. When the overdue days are known the count is
        // shown, otherwise the plain overdue badge.
        boolean showOverdue = !isDel && !isClosed && L.hasOverdue();
        holder.overdueText.setVisibility(showOverdue ? View.VISIBLE : View.GONE);
        if (showOverdue) {
            holder.overdueText.setText(L.overdueDays > 0
                    ? ctx.getString(R.string.overdue_days, L.overdueDays)
                    : ctx.getString(R.string.badge_overdue));
        }

        // INVISIBLE rather than GONE keeps the row's space.
        if (isExt) {
            holder.lastSeenText.setVisibility(View.INVISIBLE);
        } else {
            int reportingState = u.getReportingState();
            String lastSeen = u.lastSeenLabel();
            holder.lastSeenText.setText(lastSeen);
            holder.lastSeenText.setVisibility(lastSeen.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            int colorRes;
            // State 0 is recent, 2 is lost, and any other value falls to late.
            if (reportingState == 0) {
                colorRes = R.color.reporting_recent;
            } else if (reportingState == 2) {
                colorRes = R.color.reporting_lost;
            } else {
                colorRes = R.color.reporting_late;
            }
            holder.lastSeenText.setTextColor(androidx.core.content.ContextCompat.getColor(ctx, colorRes));
        }

        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
    }

    private static String orDash(String s) {
        return (s == null || s.trim().isEmpty()) ? "—" : s.trim();
    }

    private void onItemClick(UserViewHolder holder, View v) {
        // The position is read at click time rather than captured at bind. A result of
        // NO_POSITION is ignored.
        int pos = holder.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION)
            listener.onUserClick((AllUserModel) visibleUsers.get(pos));
    }

    /**
     * The initials are shown first and stay as the fallback. A blank path hides the image without
     * a request, a failed load hides the image, and only a successful load hides the initials.
     * Returning false from both callbacks leaves Glide to set the drawable or error on the view as
     * usual.
     */
    private void loadProfileImage(UserViewHolder holder, AllUserModel u) {
        holder.initialsText.setText(initials(u.getName()));
        holder.initialsText.setVisibility(View.VISIBLE);

        String path = u.getProfileImg();
        if (path == null || path.trim().isEmpty()) {
            holder.profileImage.setVisibility(View.GONE);
            return;
        }
        holder.profileImage.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(context)
            .load("https://portal.example/" + path)
            .apply(new com.bumptech.glide.request.RequestOptions().circleCrop())
            .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                                 com.bumptech.glide.request.target.Target<Drawable> target,
                                 DataSource dataSource, boolean first) {
                    return handleReady(resource, model, target, dataSource, first);
                }
                @Override
                public boolean onLoadFailed(GlideException e, Object model,
                                    com.bumptech.glide.request.target.Target<Drawable> target, boolean first) {
                    holder.profileImage.setVisibility(View.GONE);
                    return false;
                }
                private boolean handleReady(Drawable resource, Object model,
                                            com.bumptech.glide.request.target.Target<Drawable> target,
                                            DataSource dataSource, boolean isFirst) {
                    holder.profileImage.setVisibility(View.VISIBLE);
                    holder.initialsText.setVisibility(View.GONE);
                    return false;
                }
            })
            .into(holder.profileImage);
    }

    /** Up to two-letter monogram from the first and last words of the name; "?" if empty. */
    private static String initials(String name) {
        if (name == null) return "?";
        String trimmed = name.trim();
        if (trimmed.isEmpty()) return "?";
        // For example, "alpha  beta gamma" splits on runs of whitespace and gives "AG"; a single
        // word "alpha" gives "A".
        String[] parts = trimmed.split("\\s+");
        String first = parts[0].substring(0, 1);
        String last  = parts.length > 1 && !parts[parts.length - 1].isEmpty()
                ? parts[parts.length - 1].substring(0, 1) : "";
        return (first + last).toUpperCase(Locale.ROOT);
    }

    /**
     * A null list gives zero rows.
     */
    @Override
    public int getItemCount() { return visibleUsers != null ? visibleUsers.size() : 0; }

    /** Rows now shown, after filter and search. */
    public int getVisibleCount() { return getItemCount(); }


    /**
     * Holds every view, looked up once per inflated row; installationTypeRow and
     * installationTypeText may be null when the layout lacks them.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText, mobileText, addedDateText, accountStatusBadge, emiStatusBadge, idText,
                modelText, lockStatusBadge, imeiText, imei2Text, totalAmountText, downPaymentText,
                installmentsText, nextDueText, installationTypeText, overdueText, lastSeenText;
        final TextView initialsText;
        final CircleImageView profileImage;
        final View installationTypeRow;
        public UserViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.nameText);
            mobileText = view.findViewById(R.id.mobileText);
            addedDateText = view.findViewById(R.id.addedDateText);
            initialsText = view.findViewById(R.id.initialsText);
            profileImage = view.findViewById(R.id.profileImage);
            accountStatusBadge = view.findViewById(R.id.accountStatusBadge);
            emiStatusBadge = view.findViewById(R.id.emiStatusBadge);
            idText = view.findViewById(R.id.idText);
            modelText = view.findViewById(R.id.modelText);
            lockStatusBadge = view.findViewById(R.id.lockStatusBadge);
            imeiText = view.findViewById(R.id.imeiText);
            imei2Text = view.findViewById(R.id.imei2Text);
            totalAmountText = view.findViewById(R.id.totalAmountText);
            downPaymentText = view.findViewById(R.id.downPaymentText);
            installmentsText = view.findViewById(R.id.installmentsText);
            nextDueText = view.findViewById(R.id.nextDueText);
            installationTypeText = view.findViewById(R.id.installationTypeText);
            installationTypeRow = view.findViewById(R.id.installationTypeRow);
            overdueText = view.findViewById(R.id.overdueText);
            lastSeenText = view.findViewById(R.id.lastSeenText);
        }
    }
}
