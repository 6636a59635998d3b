/*
 * Part of the stand-in backend (see Backend): the admin home, revenue, fees, fee statistics and dashboard, live
 * classes, leads, notifications, join requests, admin quizzes, support, the admin store and the payment orders of
 * subscription fees, store products, licences and student fees (paid only when "payments" holds a captured payment of
 * the order's amount, see settle()). Each route works on the Store: it lists
 * and filters what is stored, creates, updates and deletes, and computes sums, counts and changes by period from the
 * stored orders, fees and attempts. Seed data: seed-admin2.json, whose dates are written relative to the day the
 * backend starts ("-2d" is two days ago, "+3d" three days ahead).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers request handlers on the given Backend that all read and change one shared Store in
 * place, after loading the seed and rewriting its relative day strings, so every route sees
 * absolute ISO dates. Most handlers scope their work to the organisation named by the orgId or
 * organization parameter, which is empty when neither is given. Periods come from window(), which
 * falls back to a range from zero to a very large time, and the comparison figures use the equally
 * long period just before it. Payment callbacks go through paid() into settle(), which checks and
 * sets "paid" while holding the order's monitor.
 */
public final class Admin2Routes {
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** What a live-class licence costs (rupees): the amount of its payment order. */
    private static final double LICENCE_PRICE = 1999;
    private static final Pattern RELATIVE_DAY = Pattern.compile("^([+-]?\\d+)d$");

    private Admin2Routes() {
    }

    public static void register(Backend b) {
        b.store.load("/server/seed-admin2.json");
        resolveRelativeDates(b.store);
        Store s = b.store;

        // ---- home: posters, subscription fee, setup progress, success manager
        b.on("POST", "/admin/carousel/app", r -> Backend.ok(Store.array(s.where("appCarousels", c ->
                org(r).equals(Store.str(c, "orgId")) && String.valueOf(r.get("placement")).equals(Store.str(c, "placement"))
                        && !contains(c.getAsJsonArray("seenBy"), user(s, r))))));
        b.on("POST", "/admin/carousel/app/{id}/seen", r -> {
            JsonObject c = s.first("appCarousels", "id", r.get("id"));
            if (c == null) return Backend.status(404, Backend.error("No such poster"));
            c.getAsJsonArray("seenBy").add(user(s, r));
            return Backend.ok(message("Poster closed"));
        });
        b.on("POST", "/admin/tutor-fees", r -> Backend.ok(Store.array(products(s, "tutorFees", f ->
                org(r).equals(Store.str(f, "orgId")) && !f.get("paid").getAsBoolean()))));
        b.on("POST", "/admin/dashboard/progress", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("batches", !s.where("batches", "organisation", org(r)).isEmpty());
            o.addProperty("students", !s.where("users", u -> has(u.get("organisations"), org(r)) && num(u, "role") == 1).isEmpty());
            o.addProperty("zoom", !s.where("zoomLicenses", "orgId", org(r)).isEmpty());
            o.addProperty("jitsi", false);
            return Backend.ok(o);
        });
        b.on("POST", "/admin/csm", r -> {
            JsonObject csm = s.first("csm", "orgId", org(r));
            return csm == null ? Backend.status(404, Backend.error("No success manager assigned")) : Backend.ok(csm);
        });

        // ---- store revenue, from the purchases and open carts of both stores (MarketplaceRoutes, StudentMiscRoutes)
        b.on("POST", "/admin/revenue/metrics", r -> {
            long[] w = window(r);
            List<JsonObject> now = orders(s, r, w);
            List<JsonObject> before = orders(s, r, new long[]{w[0] - (w[1] - w[0]), w[0]});
            JsonObject o = new JsonObject();
            o.addProperty("total", sum(now, "amount"));
            o.addProperty("products_sold", now.size());
            o.addProperty("pending_count", cartItems(s, r).size());
            o.addProperty("percent_change", change(sum(before, "amount"), sum(now, "amount")));
            return Backend.ok(o);
        });
        b.on("POST", "/admin/revenue/products", r -> {
            Map<String, JsonObject> byProduct = new LinkedHashMap<>();
            for (JsonObject order : orders(s, r, window(r))) {
                JsonObject item = byProduct.computeIfAbsent(Store.str(order, "productId"), id -> {
                    JsonObject i = new JsonObject();
                    JsonObject key = new JsonObject();
                    key.addProperty("item_id", id);
                    i.add("_id", key);
                    i.addProperty("title", Store.str(order, "title"));
                    i.addProperty("count", 0);
                    i.addProperty("amount", 0.0);
                    return i;
                });
                item.addProperty("count", item.get("count").getAsInt() + 1);
                item.addProperty("amount", item.get("amount").getAsDouble() + num(order, "amount"));
            }
            return Backend.ok(wrap("inventory", new ArrayList<>(byProduct.values())));
        });
        b.on("POST", "/admin/revenue/top", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject order : latestFirst(s.where("purchases", "orgId", org(r)), "date")) {
                out.add(obj("name", Store.str(order, "userName"), "title", Store.str(order, "title"),
                        "date", Store.str(order, "date"), "amount", num(order, "amount")));
            }
            return Backend.ok(wrap("transactions", out));
        });
        b.on("POST", "/admin/revenue/product", r -> {
            List<JsonObject> out = new ArrayList<>();
            String title = null;
            for (JsonObject order : latestFirst(orders(s, r, window(r)), "date")) {
                if (!String.valueOf(r.get("id")).equals(Store.str(order, "productId"))) continue;
                title = Store.str(order, "title");
                out.add(obj("name", Store.str(order, "userName"), "date", Store.str(order, "date"), "amount", num(order, "amount")));
            }
            JsonObject o = wrap("inventory", out);
            o.addProperty("productName", title);
            return Backend.ok(o);
        });
        b.on("POST", "/admin/revenue/purchase-totals", r -> {
            List<JsonObject> now = orders(s, r, window(r));
            JsonObject o = new JsonObject();
            o.addProperty("totalAmount", sum(now, "amount"));
            o.addProperty("totalProductCount", now.size());
            o.addProperty("totalItemsInStudentCart", cartItems(s, r).size());
            return Backend.ok(o);
        });
        b.on("POST", "/admin/revenue/student-history", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject order : latestFirst(orders(s, r, window(r)), "date")) {
                out.add(obj("userName", Store.str(order, "userName"), "date", Store.str(order, "date"), "amount", num(order, "amount")));
            }
            return Backend.ok(wrap("studentHistory", out));
        });
        b.on("POST", "/admin/revenue/date-wise", r -> {
            long[] w = window(r);
            List<JsonObject> now = orders(s, r, w);
            JsonObject o = new JsonObject();
            o.add("dailyCount", buckets(now, "date", w[0], 4 * 60 * 60 * 1000L, 6, "hour", "HH:00"));
            o.add("weeklyCount", buckets(now, "date", w[0], DAY, 7, "week", "EEE"));
            o.add("monthlyCount", buckets(now, "date", w[0], DAY, (int) Math.max(1, Math.min(31, (w[1] - w[0]) / DAY)), "day", "dd"));
            o.add("yearlyCount", monthBuckets(now, "date", w[0]));
            return Backend.ok(o);
        });
        b.on("POST", "/admin/revenue/comparison", r -> {
            long[] w = window(r);
            List<JsonObject> now = orders(s, r, w);
            List<JsonObject> before = orders(s, r, new long[]{w[0] - (w[1] - w[0]), w[0]});
            JsonObject o = new JsonObject();
            o.addProperty("totalRevenueProft", change(sum(before, "amount"), sum(now, "amount")));
            o.addProperty("totalProductSold", (int) change(before.size(), now.size()));
            return Backend.ok(o);
        });
        b.on("POST", "/admin/store/cart/notify", r -> {
            Set<String> students = new LinkedHashSet<>();
            for (JsonObject item : cartItems(s, r)) students.add(Store.str(item, "userId"));
            return Backend.ok(message("Notification sent to " + students.size() + " students"));
        });

        // ---- fees: installments, payout account, collected and pending sums
        b.on("POST", "/admin/fees/account/approval", r -> {
            JsonObject account = s.first("bankAccounts", "orgId", org(r));
            return account != null && account.get("approved").getAsBoolean() ? Backend.ok(message("Account approved"))
                    : Backend.status(403, Backend.error("Account Approval Pending !!"));
        });
        b.on("POST", "/admin/fees/account/validity", r -> s.first("bankAccounts", "orgId", org(r)) != null
                ? Backend.ok(message("Account valid")) : Backend.status(404, Backend.error("No payout account")));
        b.on("POST", "/admin/fees/account", r -> {
            JsonObject body = r.json();
            for (String field : new String[]{"accountNumber", "ifsc", "beneficiaryName"}) {
                if (blank(Store.str(body, field))) return Backend.status(400, Backend.error(field + " is required"));
            }
            for (JsonObject old : s.where("bankAccounts", "orgId", org(r))) s.remove("bankAccounts", Store.str(old, "_id"));
            body.addProperty("approved", true);
            s.insert("bankAccounts", body);
            return Backend.ok(message("Bank details saved"));
        });
        b.on("POST", "/admin/fees/student", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject fee : s.where("studentFees", f -> org(r).equals(Store.str(f, "orgId"))
                    && String.valueOf(r.get("id")).equals(Store.str(f, "studentId")))) {
                out.add(installment(fee));
            }
            return Backend.ok(Store.array(out));
        });
        b.on("POST", "/admin/fees/student/delete", r -> s.remove("studentFees", r.get("id"))
                ? Backend.ok(message("Installment deleted")) : Backend.status(404, Backend.error("No such installment")));
        b.on("POST", "/admin/fees/student/store", r -> {
            JsonObject body = r.json();
            JsonObject student = s.first("users", "_id", Store.str(body, "studentId"));
            if (student == null) return Backend.status(404, Backend.error("No such student"));
            int created = storeFees(s, body, student);
            return Backend.ok(message(created + " installment" + (created == 1 ? "" : "s") + " created"));
        });
        b.on("POST", "/admin/fees/batch/store", r -> {
            JsonObject body = r.json();
            JsonObject batch = s.first("batches", "_id", Store.str(body, "batchId"));
            if (batch == null) return Backend.status(404, Backend.error("No such batch"));
            int created = 0;
            for (JsonElement id : batch.getAsJsonArray("students")) {
                JsonObject student = s.first("users", "_id", id.getAsString());
                if (student != null) created += storeFees(s, body, student);
            }
            return Backend.ok(message(created + " installments created for " + Store.str(batch, "name")));
        });
        b.on("POST", "/admin/fees/student/update", r -> {
            JsonObject body = r.json();
            JsonObject fee = s.first("studentFees", "_id", Store.str(body, "id"));
            if (fee == null) return Backend.status(404, Backend.error("No such installment"));
            copy(body, fee, "amount", "description", "paymentType", "paymentDate", "reminderDate");
            if (body.has("status")) {
                boolean paid = body.get("status").getAsBoolean();
                if (paid && !fee.get("status").getAsBoolean()) fee.addProperty("paidAt", iso(System.currentTimeMillis()));
                fee.addProperty("status", paid);
            }
            return Backend.ok(message("Installment updated"));
        });
        b.on("POST", "/admin/fees/student/modify-date", r -> {
            JsonObject body = r.json();
            JsonObject fee = s.first("studentFees", "_id", Store.str(body, "studentFeeId"));
            if (fee == null) return Backend.status(404, Backend.error("No such installment"));
            copy(body, fee, "paymentDate", "reminderDate", "amount", "description", "paymentType", "status");
            return Backend.ok(message("Collection date changed"));
        });
        b.on("POST", "/admin/fees/student/notify", r -> {
            JsonObject fee = s.first("studentFees", "_id", r.get("id"));
            if (fee == null) return Backend.status(404, Backend.error("No such installment"));
            s.insert("feeReminders", obj("feeId", Store.str(fee, "_id"), "studentId", Store.str(fee, "studentId"),
                    "sentAt", iso(System.currentTimeMillis())));
            return Backend.ok(message("Reminder sent to " + Store.str(fee, "userName")));
        });
        b.on("POST", "/admin/fees/revenue-total", r -> {
            JsonObject o = new JsonObject();
            List<JsonObject> paid = paidFees(s, r, window(r));
            o.addProperty("totalRevenue", sum(paid, "amount"));
            o.addProperty("transactionCount", paid.size());
            return Backend.ok(o);
        });
        b.on("POST", "/admin/fees/pending-total", r -> {
            List<JsonObject> pending = unpaidFees(s, r, window(r), null);
            JsonObject o = new JsonObject();
            o.addProperty("totalPendingFees", sum(pending, "amount"));
            o.addProperty("totalAmount", sum(pending, "amount"));
            return Backend.ok(o);
        });
        b.on("POST", "/admin/fees/pending/total", r -> {
            List<JsonObject> pending = unpaidFees(s, r, optionalWindow(r), r.get("batchId"));
            JsonObject o = new JsonObject();
            o.addProperty("totalAmount", sum(pending, "amount"));
            o.addProperty("totalPendingFees", sum(pending, "amount"));
            return Backend.ok(o);
        });
        b.on("POST", "/admin/fees/pending", r -> {
            long now = System.currentTimeMillis();
            List<JsonObject> pending = new ArrayList<>();
            List<JsonObject> defaulters = new ArrayList<>();
            for (JsonObject fee : unpaidFees(s, r, optionalWindow(r), r.get("batchId"))) {
                JsonObject item = obj("id", Store.str(fee, "_id"), "name", Store.str(fee, "userName"), "amount", num(fee, "amount"),
                        "paymentDate", Store.str(fee, "paymentDate"), "reminderDate", Store.str(fee, "reminderDate"),
                        "description", Store.str(fee, "description"), "paymentType", Store.str(fee, "paymentType"), "status", false);
                (time(Store.str(fee, "paymentDate")) < now ? defaulters : pending).add(item);
            }
            JsonObject o = new JsonObject();
            o.add("pending", Store.array(pending));
            o.add("defaulters", Store.array(defaulters));
            return Backend.ok(o);
        });
        b.on("POST", "/admin/fees/pending/notify", r -> {
            Set<String> students = new LinkedHashSet<>();
            for (JsonObject fee : unpaidFees(s, r, window(r), null)) students.add(Store.str(fee, "studentId"));
            for (String student : students) {
                s.insert("feeReminders", obj("studentId", student, "sentAt", iso(System.currentTimeMillis())));
            }
            return Backend.ok(message("Reminder sent to " + students.size() + " students"));
        });
        b.on("POST", "/admin/fees/student-transactions", r -> {
            List<JsonObject> out = new ArrayList<>();
            int limit = r.get("limit") == null ? 0 : Integer.parseInt(r.get("limit"));
            for (JsonObject fee : latestFirst(paidFees(s, r, window(r)), "paidAt")) {
                if (limit > 0 && out.size() == limit) break;
                out.add(transaction(fee));
            }
            return Backend.ok(wrap("latestTransactions", out));
        });
        b.on("POST", "/admin/fees/transaction", r -> {
            JsonObject fee = s.first("studentFees", "_id", r.get("id"));
            return fee == null || !fee.get("status").getAsBoolean() ? Backend.status(404, Backend.error("No such transaction"))
                    : Backend.ok(transaction(fee));
        });
        b.on("POST", "/admin/fees/transactions/chart", r -> {
            long[] w = window(r);
            List<JsonObject> paid = paidFees(s, r, w);
            long span = w[1] - w[0];
            JsonArray data = span <= DAY ? buckets(paid, "paidAt", w[0], 4 * 60 * 60 * 1000L, 6, "x", "HH:00")
                    : span <= 8 * DAY ? buckets(paid, "paidAt", w[0], DAY, 7, "x", "EEE")
                    : span <= 32 * DAY ? buckets(paid, "paidAt", w[0], 7 * DAY, 5, "x", "dd MMM")
                    : monthBuckets(paid, "paidAt", w[0]);
            for (JsonElement e : data) {
                JsonObject bar = e.getAsJsonObject();
                if (!bar.has("x")) bar.add("x", bar.remove("month"));
                bar.add("y", bar.remove("amount"));
            }
            return Backend.ok(wrap("rangedData", toList(data)));
        });
        // Fee reports: the address of a PDF of the stored fees of the range (and batch), built when it is fetched
        for (String kind : new String[]{"collected", "pending"}) b.on("POST", "/api/v1/fees/report/" + kind, r -> {
            StringBuilder q = new StringBuilder();
            for (String k : new String[]{"orgId", "dateRange", "startDate", "endDate", "batchId"}) {
                if (!blank(r.get(k))) q.append(q.length() == 0 ? '?' : '&').append(k).append('=').append(java.net.URLEncoder.encode(r.get(k), java.nio.charset.StandardCharsets.UTF_8));
            }
            return Backend.ok(obj("pdfUrl", b.url() + "api/v1/fees/report/" + kind + ".pdf" + q));
        });
        b.on("GET", "/api/v1/fees/report/{kind}.pdf", r -> {
            boolean collected = "collected".equals(r.get("kind"));
            List<JsonObject> fees = collected ? paidFees(s, r, window(r)) : unpaidFees(s, r, optionalWindow(r), r.get("batchId"));
            JsonArray pages = new JsonArray();
            pages.add((collected ? "Fees collected: " : "Fees pending: ") + sum(fees, "amount"));
            for (JsonObject f : fees) pages.add(Store.str(f, "userName") + ", " + Store.str(f, "description") + ": " + num(f, "amount"));
            return new Backend.Response(200, StudentHomeRoutes.pdf(pages));
        });
        b.on("POST", "/admin/fees/batches", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject batch : s.where("batches", "organisation", org(r))) {
                out.add(obj("_id", Store.str(batch, "_id"), "name", Store.str(batch, "name"),
                        "users", batch.getAsJsonArray("students").size(), "deletedAt", Store.str(batch, "deletedAt")));
            }
            return Backend.ok(wrap("batches", out));
        });
        b.on("POST", "/admin/fees/batch/students", r -> {
            JsonObject batch = s.first("batches", "_id", r.get("batchId"));
            if (batch == null) return Backend.status(404, Backend.error("No such batch"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement id : batch.getAsJsonArray("students")) {
                JsonObject u = s.first("users", "_id", id.getAsString());
                if (u == null) continue;
                JsonObject wrapper = new JsonObject();
                wrapper.add("users", obj("_id", Store.str(u, "_id"), "name", Store.str(u, "name"),
                        "phone", Store.str(u, "phone"), "email", Store.str(u, "email")));
                out.add(wrapper);
            }
            return Backend.ok(wrap("users", out));
        });

        // ---- live classes
        b.on("POST", "/admin/zoom/licenses", r -> Backend.ok(Store.array(s.where("zoomLicenses", "orgId", org(r)))));
        b.on("POST", "/admin/zoom/meetings", r -> Backend.ok(Store.array(s.where("zoomMeetings", m ->
                org(r).equals(Store.str(m, "orgId")) && !m.get("finished").getAsBoolean()))));
        b.on("POST", "/admin/zoom/meetings/schedule", r -> {
            JsonObject body = r.json();
            JsonArray batchIds = body.getAsJsonArray("batchIds");
            if (batchIds == null || batchIds.size() == 0) return Backend.status(400, Backend.error("Select at least one batch"));
            JsonObject licence = null;
            for (JsonObject l : s.where("zoomLicenses", "orgId", org(r))) {
                if (String.valueOf(Store.str(body, "email")).equalsIgnoreCase(Store.str(l, "email"))) licence = l;
            }
            if (licence == null) return Backend.status(404, Backend.error("No licence for this email"));
            if (licence.get("active").getAsBoolean()) return Backend.status(409, Backend.error("This licence is in use"));
            long now = System.currentTimeMillis();
            JsonArray batches = new JsonArray();
            List<String> names = new ArrayList<>();
            for (JsonElement id : batchIds) {
                JsonObject batch = s.first("batches", "_id", id.getAsString());
                if (batch == null) continue;
                batches.add(obj("_id", Store.str(batch, "_id"), "name", Store.str(batch, "name")));
                names.add(Store.str(batch, "name"));
            }
            JsonObject meeting = obj("orgId", org(r), "topic", "Live class: " + String.join(", ", names),
                    "description", "Live class for " + String.join(", ", names), "email", Store.str(licence, "email"),
                    "credentialId", Store.str(licence, "_id"), "startsAt", iso(now), "endsAt", iso(now + 60 * 60 * 1000L),
                    "finished", false);
            meeting.add("batches", batches);
            s.insert("zoomMeetings", meeting);
            meeting.addProperty("id", Store.str(meeting, "_id"));
            meeting.addProperty("meetingId", Store.str(meeting, "_id"));
            meeting.addProperty("streamStartUrl", encrypt(b.url() + "live/" + Store.str(meeting, "_id") + "/start", "STREAM_URL_KEY_PLACEHOLDER"));
            licence.addProperty("active", true);
            return Backend.ok(message("Live class scheduled"));
        });
        b.on("POST", "/admin/zoom/meetings/finish", r -> {
            for (JsonObject m : s.where("zoomMeetings", "orgId", org(r))) m.addProperty("finished", true);
            for (JsonObject l : s.where("zoomLicenses", "orgId", org(r))) l.addProperty("active", false);
            return Backend.ok(message("Meetings finished"));
        });
        b.on("POST", "/admin/zoom/credential", r -> {
            JsonObject m = s.first("zoomMeetings", "_id", r.get("id"));
            if (m == null) return Backend.status(404, Backend.error("No such meeting"));
            boolean active = Boolean.parseBoolean(r.get("flag"));
            if (!active) m.addProperty("finished", true);
            JsonObject l = s.first("zoomLicenses", "_id", Store.str(m, "credentialId"));
            if (l != null) l.addProperty("active", active);
            return Backend.ok(message(active ? "Licence in use" : "Licence free"));
        });
        b.on("POST", "/admin/zoom/history", r -> {
            String day = r.get("startDate");
            return Backend.ok(Store.array(s.where("zoomMeetings", m -> org(r).equals(Store.str(m, "orgId"))
                    && (blank(r.get("id")) || r.get("id").equals(Store.str(m, "credentialId")))
                    && (blank(day) || String.valueOf(Store.str(m, "startsAt")).startsWith(day)))));
        });
        b.on("POST", "/admin/zoom/attendance", r -> Backend.ok(Store.array(s.where("zoomAttendance", "meetingId", r.get("id")))));
        b.on("POST", "/admin/zoom/license/order", r -> {
            if (blank(r.get("email"))) return Backend.status(400, Backend.error("Email is required"));
            JsonObject order = s.insert("paymentOrders", obj("orgId", org(r), "kind", "license", "email", r.get("email"),
                    "amount", LICENCE_PRICE, "paid", false));
            return Backend.ok(obj("message", "Order created", "razorpayOrderId", "order_" + Store.str(order, "_id")));
        });

        // ---- leads
        b.on("POST", "/admin/leads", r -> {
            JsonArray types = r.json().getAsJsonArray("leadTypes");
            return Backend.ok(Store.array(latestFirst(s.where("leads", l -> String.valueOf(org(r)).equals(Store.str(l, "orgId"))
                    && Store.str(l, "deletedAt") == null && (types == null || types.size() == 0 || has(types, Store.str(l, "leadType")))),
                    "created_at")));
        });
        b.on("POST", "/admin/leads/add", r -> {
            JsonObject body = r.json();
            String error = addLead(s, org(r), Store.str(body, "name"), Store.str(body, "contact"), Store.str(body, "leadType"));
            return error == null ? Backend.ok(message("Lead added")) : Backend.status(400, Backend.error(error));
        });
        b.on("POST", "/admin/leads/add-multiple", r -> {
            int added = 0;
            JsonArray leads = r.json().getAsJsonArray("leads");
            if (leads != null) {
                for (JsonElement e : leads) {
                    JsonObject l = e.getAsJsonObject();
                    if (addLead(s, org(r), Store.str(l, "name"), Store.str(l, "contact"), Store.str(l, "leadType")) == null) added++;
                }
            }
            return added == 0 ? Backend.status(400, Backend.error("No new leads to add")) : Backend.ok(message(added + " leads added"));
        });
        b.on("POST", "/admin/leads/update", r -> {
            JsonObject body = r.json();
            JsonObject lead = s.first("leads", "_id", Store.str(body, "leadID"));
            if (lead == null) return Backend.status(404, Backend.error("No such lead"));
            if (body.has("phone")) lead.add("contact", body.get("phone"));
            if (body.has("courseOffered")) lead.add("course", body.get("courseOffered"));
            copy(body, lead, "leadType", "name", "description");
            lead.addProperty("updated_at", iso(System.currentTimeMillis()));
            lead.addProperty("__v", lead.get("__v").getAsInt() + 1);
            JsonObject o = message("Lead updated");
            o.add("updatedLead", lead);
            return Backend.ok(o);
        });

        // ---- push notifications
        b.on("POST", "/admin/notifications/scheduled", r -> Backend.ok(Store.array(s.where("scheduledNotifications", n ->
                org(r).equals(Store.str(n, "orgId")) && time(Store.str(n, "scheduleAt")) > System.currentTimeMillis()))));
        b.on("POST", "/admin/notifications/sent", r -> {
            deliverDue(s);
            return Backend.ok(Store.array(latestFirst(s.where("sentNotifications", "orgId", org(r)), "scheduleAt")));
        });
        b.on("POST", "/admin/notifications/templates", r -> Backend.ok(Store.array(s.where("notificationTemplates", "orgId", org(r)))));
        b.on("POST", "/admin/notifications/scheduled/delete", r -> {
            JsonObject n = s.first("scheduledNotifications", "requestId", r.get("id"));
            if (n == null) return Backend.status(404, Backend.error("No such scheduled notification"));
            s.remove("scheduledNotifications", Store.str(n, "_id"));
            return Backend.ok(message("Scheduled notification deleted"));
        });
        b.on("POST", "/admin/notifications/templates/delete", r -> s.remove("notificationTemplates", r.get("id"))
                ? Backend.ok(message("Template deleted")) : Backend.status(404, Backend.error("No such template")));
        b.on("POST", "/admin/notifications/received", r -> Backend.ok(Store.array(latestFirst(
                s.where("adminNotifications", "orgId", org(r)), "created_at"))));
        b.on("POST", "/admin/notifications/audience", r -> {
            JsonObject o = new JsonObject();
            List<JsonObject> batches = new ArrayList<>();
            for (JsonObject batch : s.where("batches", "organisation", org(r))) {
                batches.add(obj("_id", Store.str(batch, "_id"), "name", Store.str(batch, "name"), "isMarked", false));
            }
            List<JsonObject> courses = new ArrayList<>();
            for (JsonObject course : s.where("courses", "organisation", org(r))) {
                courses.add(obj("_id", Store.str(course, "_id"), "name", Store.str(course, "name"), "isMarked", false));
            }
            o.add("batches", Store.array(batches));
            o.add("courses", Store.array(courses));
            JsonArray banners = new JsonArray();
            for (JsonObject banner : s.where("notificationBanners", "orgId", org(r))) banners.add(Store.str(banner, "url"));
            o.add("imageBanners", banners);
            JsonObject organisation = s.first("organisations", "_id", org(r));
            o.addProperty("appName", organisation == null ? "" : Store.str(organisation, "name"));
            return Backend.ok(o);
        });
        b.on("POST", "/admin/notifications/audience/count", r -> {
            JsonObject body = r.json();
            return Backend.ok(obj("totalUsers", audience(s, Store.str(body, "productType"), body.getAsJsonArray("productIds")).size()));
        });
        b.on("POST", "/admin/notifications/send", r -> {
            JsonObject body = r.json();
            JsonObject shown = body.getAsJsonObject("notificationObject");
            if (shown == null || blank(Store.str(shown, "title"))) return Backend.status(400, Backend.error("Title is required"));
            Set<String> users = audience(s, Store.str(body, "productType"), body.getAsJsonArray("productIds"));
            if (users.isEmpty()) return Backend.status(400, Backend.error("No students in the chosen batches or courses"));
            String requestId = Store.str(body, "requestId");
            if (requestId != null) {
                for (JsonObject old : s.where("scheduledNotifications", "requestId", requestId)) s.remove("scheduledNotifications", Store.str(old, "_id"));
            }
            if (body.has("saveAsTemplate") && body.get("saveAsTemplate").getAsBoolean()) {
                JsonObject template = requestId == null ? null : s.first("notificationTemplates", "_id", requestId);
                if (template != null) template.add("notificationObject", shown);
                else s.insert("notificationTemplates", with(obj("orgId", org(r)), "notificationObject", shown));
            }
            String at = Store.str(body, "scheduleAt");
            JsonObject n = with(obj("orgId", org(r), "requestId", "req-" + System.nanoTime(), "scheduleAt",
                    at == null ? iso(System.currentTimeMillis()) : at, "success", 0, "failed", 0), "dataObject", shown);
            n.add("users", toArray(users));
            boolean later = at != null && time(at) > System.currentTimeMillis();
            s.insert(later ? "scheduledNotifications" : "pendingDelivery", n);
            deliverDue(s);
            JsonObject response = new JsonObject();
            response.add("response", obj("message", later ? "Notification scheduled" : "Notification sent to " + users.size()
                    + " students", "success", later ? 0 : users.size(), "failed", 0));
            return Backend.ok(response);
        });
        b.on("POST", "/admin/notifications/banner", r -> {
            Map<String, String> form = multipart(r);
            String name = form.getOrDefault("file.filename", "banner");
            JsonObject banner = s.insert("notificationBanners", obj("orgId", orgOfUser(s, r), "url", "uploads/" + name));
            return Backend.ok(obj("url", Store.str(banner, "url")));
        });

        // ---- join requests of students and link requests of parents
        b.on("POST", "/admin/requests/students", r -> {
            String wanted = Boolean.parseBoolean(r.get("pending")) ? "pending" : "rejected";
            List<JsonObject> requests = s.where("studentRequests", q -> org(r).equals(Store.str(q, "orgId"))
                    && wanted.equals(Store.str(q, "status")));
            Map<String, JsonObject> batches = new LinkedHashMap<>();
            for (JsonObject q : requests) {
                JsonObject f = batches.computeIfAbsent(Store.str(q, "batchId"), id ->
                        obj("_id", id, "name", Store.str(q, "batchName"), "pendingUsers", 0, "isSelected", false));
                f.addProperty("pendingUsers", f.get("pendingUsers").getAsInt() + 1);
            }
            JsonObject o = wrap("pendingRequests", requests);
            o.add("batches", Store.array(new ArrayList<>(batches.values())));
            return Backend.ok(o);
        });
        b.on("POST", "/admin/requests/students/{action}", r -> {
            String action = r.get("action");
            JsonObject body = r.json();
            boolean all = body.has("isAll") && body.get("isAll").getAsBoolean();
            String from = "restore".equals(action) ? "rejected" : "pending";
            List<JsonObject> targets = s.where("studentRequests", q -> org(r).equals(Store.str(q, "orgId"))
                    && from.equals(Store.str(q, "status")) && (all || String.valueOf(Store.str(body, "userId")).equals(Store.str(q, "userId"))));
            if (targets.isEmpty()) return Backend.status(404, Backend.error("No such request"));
            for (JsonObject q : targets) {
                if ("approve".equals(action)) {
                    addToBatch(s, Store.str(q, "userId"), Store.str(q, "batchId"));
                    s.remove("studentRequests", Store.str(q, "_id"));
                } else {
                    q.addProperty("status", "reject".equals(action) ? "rejected" : "pending");
                }
            }
            return Backend.ok(message(targets.size() + (targets.size() == 1 ? " request " : " requests ") + pastTense(action)));
        });
        b.on("POST", "/admin/requests/parents", r -> {
            String wanted = Boolean.parseBoolean(r.get("pending")) ? "pending" : "rejected";
            return Backend.ok(Store.array(s.where("parentRequests", q -> org(r).equals(Store.str(q, "orgId"))
                    && wanted.equals(Store.str(q, "status")))));
        });
        b.on("POST", "/admin/requests/parents/{action}", r -> {
            String action = r.get("action");
            JsonObject body = r.json();
            boolean all = body.has("isAll") && body.get("isAll").getAsBoolean();
            String from = "restore".equals(action) ? "rejected" : "pending";
            List<JsonObject> targets = s.where("parentRequests", q -> org(r).equals(Store.str(q, "orgId"))
                    && from.equals(Store.str(q, "status")) && (all || (String.valueOf(Store.str(body, "parentId")).equals(Store.str(q, "parentId"))
                    && String.valueOf(Store.str(body, "userId")).equals(Store.str(q, "userId")))));
            if (targets.isEmpty()) return Backend.status(404, Backend.error("No such request"));
            for (JsonObject q : targets) {
                if ("approve".equals(action)) approveParent(s, q);
                else q.addProperty("status", "reject".equals(action) ? "rejected" : "pending");
            }
            return Backend.ok(message(targets.size() + (targets.size() == 1 ? " request " : " requests ") + pastTense(action)));
        });
        b.on("POST", "/admin/requests/batches", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject batch : s.where("batches", "organisation", org(r))) {
                out.add(obj("_id", Store.str(batch, "_id"), "name", Store.str(batch, "name"), "deletedAt", Store.str(batch, "deletedAt")));
            }
            return Backend.ok(Store.array(out));
        });
        b.on("POST", "/admin/requests/assign-batch", r -> {
            JsonObject body = r.json();
            if (!addToBatch(s, Store.str(body, "userId"), Store.str(body, "batchId"))) {
                return Backend.status(404, Backend.error("No such student or batch"));
            }
            for (JsonObject q : s.where("parentRequests", q -> String.valueOf(Store.str(body, "userId")).equals(Store.str(q, "userId"))
                    && "pending".equals(Store.str(q, "status")))) {
                approveParent(s, q);
            }
            return Backend.ok(message("Batch assigned"));
        });

        // ---- admin quizzes
        b.on("POST", "/admin/quiz/list", r -> {
            String state = r.get("dateRange");
            String batchId = r.get("id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject quiz : s.where("adminQuizzes", "orgId", org(r))) {
                boolean deleted = quiz.has("deleted") && quiz.get("deleted").getAsBoolean();
                boolean draft = !quiz.get("published").getAsBoolean();
                if ("deleted".equals(state) || "draft".equals(state)) {
                    if ("deleted".equals(state) ? deleted : draft && !deleted) out.add(listed(quiz, null));
                    continue;
                }
                if (deleted || draft) continue;
                for (JsonElement e : quiz.getAsJsonArray("schedules")) {
                    JsonObject schedule = e.getAsJsonObject();
                    if (String.valueOf(batchId).equals(Store.str(schedule, "batchId")) && state != null && state.equals(scheduleState(schedule))) {
                        out.add(listed(quiz, schedule));
                    }
                }
            }
            return Backend.ok(Store.array(out));
        });
        b.on("POST", "/admin/quiz/delete", r -> {
            JsonObject quiz = s.first("adminQuizzes", "_id", r.get("id"));
            if (quiz == null) return Backend.status(404, Backend.error("No such quiz"));
            quiz.addProperty("deleted", true);
            return Backend.ok(message("Quiz deleted"));
        });
        b.on("POST", "/admin/quiz/batches", r -> {
            JsonObject quiz = s.first("adminQuizzes", "_id", r.get("id"));
            if (quiz == null) return Backend.status(404, Backend.error("No such quiz"));
            JsonArray out = new JsonArray();
            for (JsonElement e : quiz.getAsJsonArray("schedules")) {
                JsonObject schedule = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("batchId", Store.str(schedule, "batchId"));
                JsonObject quizId = obj("_id", Store.str(quiz, "_id"), "name", Store.str(quiz, "name"),
                        "duration", quiz.get("duration").getAsInt(), "published", quiz.get("published").getAsBoolean());
                JsonArray quizzes = new JsonArray();
                quizzes.add(with(obj("scheduleStart", Store.str(schedule, "scheduleStart"), "scheduleEnd",
                        Store.str(schedule, "scheduleEnd")), "quizId", quizId));
                item.add("quizzes", quizzes);
                out.add(item);
            }
            return Backend.ok(out);
        });
        b.on("POST", "/admin/quiz/unpublish", r -> {
            JsonObject quiz = s.first("adminQuizzes", "_id", r.get("id"));
            if (quiz == null) return Backend.status(404, Backend.error("No such quiz"));
            JsonArray kept = new JsonArray();
            for (JsonElement e : quiz.getAsJsonArray("schedules")) {
                if (!String.valueOf(r.get("dateRange")).equals(Store.str(e.getAsJsonObject(), "batchId"))) kept.add(e);
            }
            if (kept.size() == quiz.getAsJsonArray("schedules").size()) return Backend.status(404, Backend.error("Quiz is not in this batch"));
            quiz.add("schedules", kept);
            return Backend.ok(message("Quiz unpublished from the batch"));
        });
        b.on("POST", "/admin/quiz/publish", r -> {
            JsonObject body = r.json();
            JsonObject quiz = s.first("adminQuizzes", "_id", Store.str(body, "quizId"));
            if (quiz == null) return Backend.status(404, Backend.error("No such quiz"));
            JsonArray batches = body.getAsJsonArray("batches");
            if (batches != null) {
                for (JsonElement e : batches) {
                    JsonObject wanted = e.getAsJsonObject();
                    if (time(Store.str(wanted, "scheduleEnd")) <= time(Store.str(wanted, "scheduleStart"))) {
                        return Backend.status(400, Backend.error("The quiz must end after it starts"));
                    }
                    JsonObject schedule = null;
                    for (JsonElement se : quiz.getAsJsonArray("schedules")) {
                        if (String.valueOf(Store.str(wanted, "batchId")).equals(Store.str(se.getAsJsonObject(), "batchId"))) schedule = se.getAsJsonObject();
                    }
                    if (schedule == null) {
                        schedule = obj("batchId", Store.str(wanted, "batchId"));
                        quiz.getAsJsonArray("schedules").add(schedule);
                    }
                    copy(wanted, schedule, "scheduleStart", "scheduleEnd");
                }
            }
            copy(body, quiz, "name", "duration", "published");
            return Backend.ok(message("Quiz modified successfully"));
        });
        b.on("POST", "/admin/quiz/report", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : s.where("quizAttempts", q -> String.valueOf(r.get("id")).equals(Store.str(q, "quizId"))
                    && q.get("finished").getAsBoolean())) {
                out.add(obj("userId", Store.str(a, "userId"), "name", Store.str(a, "userName"), "phone", Store.str(a, "phone"),
                        "totalMarks", num(a, "totalMarks")));
            }
            return Backend.ok(Store.array(out));
        });
        b.on("POST", "/admin/quiz/unattempted", r -> {
            JsonObject quiz = s.first("adminQuizzes", "_id", r.get("id"));
            if (quiz == null) return Backend.status(404, Backend.error("No such quiz"));
            Set<String> attempted = new LinkedHashSet<>();
            for (JsonObject a : s.where("quizAttempts", "quizId", r.get("id"))) attempted.add(Store.str(a, "userId"));
            Set<String> students = new LinkedHashSet<>();
            for (JsonElement e : quiz.getAsJsonArray("schedules")) {
                JsonObject batch = s.first("batches", "_id", Store.str(e.getAsJsonObject(), "batchId"));
                if (batch != null) for (JsonElement id : batch.getAsJsonArray("students")) students.add(id.getAsString());
            }
            List<JsonObject> out = new ArrayList<>();
            for (String id : students) {
                JsonObject u = s.first("users", "_id", id);
                if (u != null && !attempted.contains(id)) out.add(obj("name", Store.str(u, "name"), "phone", Store.str(u, "phone")));
            }
            return Backend.ok(Store.array(out));
        });
        b.on("POST", "/admin/quiz/attempts/resumable", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : s.where("quizAttempts", q -> String.valueOf(r.get("id")).equals(Store.str(q, "quizId"))
                    && "ended".equals(Store.str(q, "status")))) {
                out.add(obj("_id", Store.str(a, "_id"), "userId", Store.str(a, "userId"), "userName", Store.str(a, "userName")));
            }
            return Backend.ok(Store.array(out));
        });
        b.on("POST", "/admin/quiz/attempts/resume", r -> {
            List<JsonObject> found = s.where("quizAttempts", q -> String.valueOf(r.get("id")).equals(Store.str(q, "quizId"))
                    && String.valueOf(r.get("dateRange")).equals(Store.str(q, "userId")) && "ended".equals(Store.str(q, "status")));
            if (found.isEmpty()) return Backend.status(404, Backend.error("No unfinished attempt for this student"));
            found.get(0).addProperty("status", "resumed");
            found.get(0).addProperty("resumeAllowed", true);
            return Backend.ok(message("Attempt resumed for " + Store.str(found.get(0), "userName")));
        });

        // ---- support
        b.on("POST", "/admin/support/issue", r -> {
            Map<String, String> form = multipart(r);
            for (String field : new String[]{"concernType", "issueType", "description"}) {
                if (blank(form.get(field))) return Backend.status(400, Backend.error(field + " is required"));
            }
            JsonObject issue = obj("orgId", form.get("orgId"), "concernType", form.get("concernType"),
                    "issueType", form.get("issueType"), "description", form.get("description"), "created_at", iso(System.currentTimeMillis()));
            JsonArray files = new JsonArray();
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (e.getKey().startsWith("attachments") && e.getKey().endsWith(".filename")) files.add(e.getValue());
            }
            issue.add("attachments", files);
            s.insert("supportIssues", issue);
            return Backend.ok(message("Issue raised"));
        });

        // ---- student search by name, phone or roll number: one row per batch the student is in
        for (String by : new String[]{"name", "phone", "roll"}) {
            b.on("POST", "/api/v1/admin/search/" + by, r -> {
                String q = String.valueOf(r.get(by)).trim().toLowerCase(Locale.ROOT);
                String field = by.equals("roll") ? "rollNo" : by;
                JsonArray out = new JsonArray();
                if (q.isEmpty()) return Backend.ok(out);
                for (JsonObject u : s.where("users", u -> num(u, "role") == 1 && has(u.get("organisations"), org(r))
                        && Store.str(u, field) != null && Store.str(u, field).toLowerCase(Locale.ROOT).contains(q))) {
                    JsonObject user = obj("_id", Store.str(u, "_id"), "name", Store.str(u, "name"), "phone", Store.str(u, "phone"),
                            "deletedAt", Store.str(u, "deletedAt"));
                    JsonArray batches = u.has("batches") ? u.getAsJsonArray("batches") : new JsonArray();
                    for (JsonElement id : batches) {
                        JsonObject batch = s.first("batches", "_id", id.getAsString());
                        JsonObject row = new JsonObject();
                        row.add("user", user);
                        row.add("batch", obj("_id", id.getAsString(), "name", batch == null ? null : Store.str(batch, "name")));
                        out.add(row);
                    }
                    if (batches.size() == 0) out.add(with(new JsonObject(), "user", user));
                }
                return Backend.ok(out);
            });
        }
        // Ends one live class and frees its licence.
        b.on("POST", "/api/v1/zoom/meetings/update", r -> {
            JsonObject m = s.first("zoomMeetings", "_id", r.get("zoomMeetingId"));
            if (m == null || !orgOfUser(s, r).equals(Store.str(m, "orgId"))) return Backend.status(404, Backend.error("No such meeting"));
            m.addProperty("finished", true);
            JsonObject licence = s.first("zoomLicenses", "_id", Store.str(m, "credentialId"));
            if (licence != null) licence.addProperty("active", false);
            return Backend.ok(message("Meeting finished"));
        });

        // ---- admin store: the platform's (public) products and the institute's own (private) ones
        b.on("POST", "/api/v1/admin/store/products", r -> {
            JsonObject product = new JsonObject();
            product.add("public", Store.array(products(s, p -> "public".equals(Store.str(p, "visibility")))));
            product.add("private", Store.array(products(s, p -> "private".equals(Store.str(p, "visibility"))
                    && org(r).equals(Store.str(p, "orgId")))));
            JsonObject out = new JsonObject();
            out.add("product", product);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/admin/store/categories", r -> Backend.ok(Store.array(products(s, "productCategories", c -> true))));
        b.on("POST", "/api/v1/admin/store/add", r -> {
            JsonObject body = r.json();
            JsonObject category = s.first("productCategories", "_id", Store.str(body, "productCategory"));
            if (blank(Store.str(body, "title"))) return Backend.status(400, Backend.error("Title is required"));
            if (num(body, "price") <= 0) return Backend.status(400, Backend.error("Price must be more than 0"));
            if (category == null) return Backend.status(400, Backend.error("No such category"));
            JsonObject product = obj("orgId", org(r), "visibility", "private", "title", Store.str(body, "title"),
                    "description", Store.str(body, "description"), "price", num(body, "price"),
                    "studentPayable", body.has("studentPayable") && body.get("studentPayable").getAsBoolean());
            product.add("productCategory", obj("id", Store.str(category, "_id"), "name", Store.str(category, "name")));
            product.add("gallery", body.has("gallery") ? body.get("gallery") : new JsonArray());
            product.add("courses", body.has("courses") ? body.get("courses") : new JsonArray());
            s.insert("adminProducts", product);
            return Backend.ok(message("Product added"));
        });
        b.on("POST", "/api/v1/admin/store/delete", r -> {
            JsonObject product = s.first("adminProducts", "_id", r.get("productId"));
            if (product == null || !org(r).equals(Store.str(product, "orgId")))
                return Backend.status(404, Backend.error("No such product"));
            s.remove("adminProducts", r.get("productId"));
            return Backend.ok(message("Product deleted"));
        });
        b.on("POST", "/api/v1/admin/store/recommend", r -> {
            JsonObject body = r.json();
            List<String> batches = new ArrayList<>();
            for (JsonElement e : body.has("batches") ? body.getAsJsonArray("batches") : new JsonArray()) {
                JsonObject batch = s.first("batches", "_id", e.getAsString());
                if (batch != null && org(r).equals(Store.str(batch, "organisation"))) batches.add(e.getAsString());
            }
            JsonArray ids = body.has("products") ? body.getAsJsonArray("products") : new JsonArray();
            if (batches.isEmpty() || ids.size() == 0) return Backend.status(400, Backend.error("Select products and batches"));
            for (JsonElement id : ids) {
                for (String batch : batches) {
                    s.insert("productRecommendations", obj("orgId", org(r), "productId", id.getAsString(), "batchId", batch));
                }
            }
            return Backend.ok(message("Recommended " + ids.size() + " products to " + batches.size() + " batches"));
        });
        // What the platform offers the institute: the public products it has not bought yet.
        b.on("POST", "/api/v1/admin/store/recommended", r -> Backend.ok(Store.array(products(s, p ->
                "public".equals(Store.str(p, "visibility")) && s.where("paymentOrders", o -> "adminstore".equals(Store.str(o, "kind"))
                        && org(r).equals(Store.str(o, "orgId")) && Store.str(p, "_id").equals(Store.str(o, "productId"))
                        && o.get("paid").getAsBoolean()).isEmpty()))));

        // ---- payments: an order is created here and paid only when "payments" holds a captured payment of its amount
        b.on("POST", "/api/v1/admin/store/purchase/init", r -> {
            JsonObject product = s.first("adminProducts", "_id", r.get("productId"));
            if (product == null || !"public".equals(Store.str(product, "visibility")))
                return Backend.status(404, Backend.error("No such product"));
            JsonObject order = s.insert("paymentOrders", obj("orgId", org(r), "kind", "adminstore", "productId", r.get("productId"),
                    "amount", num(product, "price"), "paid", false));
            return Backend.ok(obj("message", "Transaction initiated", "razorpayOrderId", "order_" + Store.str(order, "_id")));
        });
        b.on("POST", "/api/v1/payment/tutor/init", r -> {
            JsonObject fee = s.first("tutorFees", "_id", r.get("tutorFeeId"));
            if (fee == null || !org(r).equals(Store.str(fee, "orgId"))) return Backend.status(404, Backend.error("No such fee"));
            if (fee.get("paid").getAsBoolean()) return Backend.status(400, Backend.error("Fee already paid"));
            JsonObject order = s.insert("paymentOrders", obj("orgId", org(r), "kind", "tutor", "tutorFeeId", r.get("tutorFeeId"),
                    "amount", num(fee, "amount"), "paid", false));
            return Backend.ok(obj("message", "Payment initiated", "razorpayOrderId", "order_" + Store.str(order, "_id")));
        });
        b.on("POST", "/api/v1/admin/store/purchase/callback", r -> paid(s, r, "adminstore", o -> { }));
        b.on("POST", "/api/v1/payment/tutor/callback", r -> paid(s, r, "tutor", o -> s.update("tutorFees",
                Store.str(o, "tutorFeeId"), obj("paid", true, "paidAt", iso(System.currentTimeMillis())))));
        b.on("POST", "/api/v1/payment/license/callback", r -> paid(s, r, "license", o -> s.insert("zoomLicenses",
                obj("orgId", Store.str(o, "orgId"), "email", Store.str(o, "email"), "active", false, "licenseType", "Pro"))));
        // Student fees: the order is the one /api/v1/fees/student/init (or the parent's initiate/studentFee) created.
        b.on("POST", "/api/v1/fees/student/callback", r -> paid(s, r, "student", o -> feePaid(s, o)));
    }

    // ---------------------------------------------------------------- helpers

    private static List<JsonObject> products(Store s, Predicate<JsonObject> test) {
        return products(s, "adminProducts", test);
    }

    /** Stored items as the app reads them: their id under "id". */
    private static List<JsonObject> products(Store s, String collection, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : s.where(collection, test)) out.add(with(o.deepCopy(), "id", new JsonPrimitive(Store.str(o, "_id"))));
        return out;
    }

    /** Pays the order of [kind] the gateway reported, if settle() finds its captured payment. */
    private static Backend.Response paid(Store s, Backend.Request r, String kind, java.util.function.Consumer<JsonObject> then) {
        String orderId = String.valueOf(r.get("razorpayOrderId")).replaceFirst("^order_", "");
        JsonObject order = s.first("paymentOrders", "_id", orderId);
        if (order == null || !kind.equals(Store.str(order, "kind")) || !org(r).equals(Store.str(order, "orgId")))
            return Backend.status(404, Backend.error("No such order"));
        if (order.get("paid").getAsBoolean()) return Backend.status(400, Backend.error("Order already paid"));
        if (!settle(s, order, then)) return Backend.status(402, Backend.error("Payment not received"));
        return Backend.ok(message("Payment successful"));
    }

    /**
     * Marks the order paid and grants what it buys ([then]) once "payments" holds a captured payment of its amount for
     * it (MarketplaceRoutes.captured, the rule of every order this stand-in completes); false while there is none.
     */
    static boolean settle(Store s, JsonObject order, java.util.function.Consumer<JsonObject> then) {
        synchronized (order) {
            if (order.get("paid").getAsBoolean()) return true;
            if (!MarketplaceRoutes.captured(s, "order_" + Store.str(order, "_id"), num(order, "amount"))) return false;
            order.addProperty("paid", true);
            then.accept(order);
            return true;
        }
    }

    /** A payment order for the student's installment [fee], the same whether the student or a parent pays it. */
    static JsonObject feeOrder(Store s, JsonObject fee) {
        return s.insert("paymentOrders", obj("orgId", Store.str(fee, "orgId"), "kind", "student", "fee", Store.str(fee, "_id"),
                "amount", num(fee, "amount"), "paid", false));
    }

    /** What a paid fee order grants: its installment is paid now. */
    static void feePaid(Store s, JsonObject order) {
        s.update("studentFees", Store.str(order, "fee"), obj("status", true, "paidAt", iso(System.currentTimeMillis())));
    }

    private static String org(Backend.Request r) {
        String org = r.get("orgId");
        if (org == null) org = r.get("organization");
        return org == null ? "" : org;
    }

    /** The signed-in user named by the bearer token (the token is the user id or carries it), else "". */
    /** The signed-in user's id: the user of the session the token opened, else the token itself. */
    private static String user(Store s, Backend.Request r) {
        JsonObject me = AuthRoutes.sessionUser(s, r);
        if (me != null) return Store.str(me, "_id");
        String auth = r.header("Authorization");
        return auth == null ? "" : auth.replaceFirst("^Bearer\\s*", "").trim();
    }

    private static String orgOfUser(Store s, Backend.Request r) {
        JsonObject u = s.first("users", "_id", user(s, r));
        return u == null || !u.has("organisations") || u.getAsJsonArray("organisations").size() == 0 ? "org-1"
                : u.getAsJsonArray("organisations").get(0).getAsString();
    }

    private static List<JsonObject> orders(Store s, Backend.Request r, long[] w) {
        return s.where("purchases", o -> org(r).equals(Store.str(o, "orgId")) && in(Store.str(o, "date"), w));
    }

    /** The organisation's products waiting in students' open carts, as {userId, productId}. */
    private static List<JsonObject> cartItems(Store s, Backend.Request r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject cart : s.where("carts", c -> !"Complete".equals(Store.str(c, "status")))) {
            for (JsonElement id : cart.getAsJsonArray("items")) {
                JsonObject product = MarketplaceRoutes.product(s, cart, id.getAsString());
                if (product != null && org(r).equals(Store.str(product, "orgId")))
                    out.add(obj("userId", Store.str(cart, "userId"), "productId", id.getAsString()));
            }
        }
        return out;
    }

    private static List<JsonObject> paidFees(Store s, Backend.Request r, long[] w) {
        return s.where("studentFees", f -> org(r).equals(Store.str(f, "orgId")) && f.get("status").getAsBoolean()
                && in(Store.str(f, "paidAt"), w));
    }

    private static List<JsonObject> unpaidFees(Store s, Backend.Request r, long[] w, String batchId) {
        return s.where("studentFees", f -> org(r).equals(Store.str(f, "orgId")) && !f.get("status").getAsBoolean()
                && (w == null || in(Store.str(f, "paymentDate"), w)) && (blank(batchId) || batchId.equals(Store.str(f, "batchId"))));
    }

    /** Creates the installments of one student: one, or [count] repeating every [interval] months. */
    private static int storeFees(Store s, JsonObject body, JsonObject student) {
        if (num(body, "amount") <= 0) return 0;
        boolean recurring = body.has("recurring") && body.get("recurring").getAsBoolean();
        int count = recurring ? Math.max(1, parseInt(Store.str(body, "count"), 1)) : 1;
        int every = Math.max(1, parseInt(Store.str(body, "interval"), 1));
        long first = time(Store.str(body, "paymentDate"));
        long lead = first - time(Store.str(body, "reminderDate"));
        for (int i = 0; i < count; i++) {
            Calendar due = utc(first);
            due.add(Calendar.MONTH, i * every);
            double amount = num(body, "amount");
            s.insert("studentFees", obj("orgId", Store.str(body, "orgId"), "studentId", Store.str(student, "_id"),
                    "userName", Store.str(student, "name"), "batchId", Store.str(body, "batchId"), "amount", amount,
                    "description", Store.str(body, "description"), "paymentType", Store.str(body, "paymentType"),
                    "paymentDate", iso(due.getTimeInMillis()), "reminderDate", iso(due.getTimeInMillis() - lead),
                    "isStudentPayable", body.has("chargeFromStudent") && body.get("chargeFromStudent").getAsBoolean(),
                    "status", false));
        }
        return count;
    }

    private static JsonObject installment(JsonObject fee) {
        return obj("id", Store.str(fee, "_id"), "amount", num(fee, "amount"), "description", Store.str(fee, "description"),
                "paymentDate", Store.str(fee, "paymentDate"), "reminderDate", Store.str(fee, "reminderDate"),
                "status", fee.get("status").getAsBoolean());
    }

    private static JsonObject transaction(JsonObject fee) {
        return obj("_id", Store.str(fee, "_id"), "userName", Store.str(fee, "userName"), "created_at", Store.str(fee, "paidAt"),
                "createdAt", Store.str(fee, "paidAt"), "amount", num(fee, "amount"));
    }

    private static String addLead(Store s, String orgId, String name, String contact, String leadType) {
        if (blank(name)) return "Name is required";
        String digits = contact == null ? "" : contact.replaceAll("\\D", "");
        if (digits.length() < 10) return "Enter a valid contact number";
        String phone = digits.substring(digits.length() - 10);
        if (!s.where("leads", l -> orgId.equals(Store.str(l, "orgId")) && phone.equals(Store.str(l, "contact"))).isEmpty()) {
            return "A lead with this number already exists";
        }
        String now = iso(System.currentTimeMillis());
        JsonObject lead = obj("orgId", orgId, "name", name, "contact", phone, "leadType", blank(leadType) ? "PotentialLead" : leadType,
                "description", "", "created_at", now, "updated_at", now, "__v", 0);
        lead.add("course", new JsonArray());
        s.insert("leads", lead);
        return null;
    }

    /** The students a notification reaches: those of the chosen batches, or of the batches of the chosen courses. */
    private static Set<String> audience(Store s, String productType, JsonArray ids) {
        Set<String> users = new LinkedHashSet<>();
        if (ids == null) return users;
        for (JsonElement id : ids) {
            List<JsonObject> batches = "Courses".equalsIgnoreCase(productType)
                    ? s.where("batches", "course", id.getAsString()) : s.where("batches", "_id", id.getAsString());
            for (JsonObject batch : batches) for (JsonElement u : batch.getAsJsonArray("students")) users.add(u.getAsString());
        }
        return users;
    }

    /** Moves notifications whose time has come from waiting to sent, counting who they reached. */
    private static void deliverDue(Store s) {
        long now = System.currentTimeMillis();
        for (String from : new String[]{"pendingDelivery", "scheduledNotifications"}) {
            for (JsonObject n : s.where(from, x -> time(Store.str(x, "scheduleAt")) <= now)) {
                s.remove(from, Store.str(n, "_id"));
                int reached = 0;
                for (JsonElement u : n.getAsJsonArray("users")) {
                    if (s.first("users", "_id", u.getAsString()) != null) {
                        reached++;
                        s.insert("userNotifications", with(obj("userId", u.getAsString(), "created_at", iso(now)), "notification",
                                n.getAsJsonObject("dataObject")));
                    }
                }
                n.addProperty("success", reached);
                n.addProperty("failed", n.getAsJsonArray("users").size() - reached);
                n.remove("_id");
                s.insert("sentNotifications", n);
            }
        }
    }

    private static boolean addToBatch(Store s, String userId, String batchId) {
        JsonObject user = s.first("users", "_id", userId);
        JsonObject batch = s.first("batches", "_id", batchId);
        if (user == null || batch == null) return false;
        if (!has(batch.get("students"), userId)) batch.getAsJsonArray("students").add(userId);
        if (!user.has("batches")) user.add("batches", new JsonArray());
        if (!has(user.get("batches"), batchId)) user.getAsJsonArray("batches").add(batchId);
        return true;
    }

    private static void approveParent(Store s, JsonObject request) {
        JsonObject parent = s.first("users", "_id", Store.str(request, "parentId"));
        if (parent != null) {
            if (!parent.has("students")) parent.add("students", new JsonArray());
            if (!has(parent.get("students"), Store.str(request, "userId"))) parent.getAsJsonArray("students").add(Store.str(request, "userId"));
        }
        s.remove("parentRequests", Store.str(request, "_id"));
    }

    private static String pastTense(String action) {
        return "approve".equals(action) ? "approved" : "reject".equals(action) ? "rejected" : "restored";
    }

    private static String scheduleState(JsonObject schedule) {
        long now = System.currentTimeMillis();
        if (time(Store.str(schedule, "scheduleStart")) > now) return "upcoming";
        return time(Store.str(schedule, "scheduleEnd")) > now ? "ongoing" : "completed";
    }

    private static JsonObject listed(JsonObject quiz, JsonObject schedule) {
        JsonObject item = schedule == null ? obj("_id", Store.str(quiz, "_id"))
                : obj("_id", Store.str(schedule, "_id"), "batchId", Store.str(schedule, "batchId"),
                "scheduleStart", Store.str(schedule, "scheduleStart"), "scheduleEnd", Store.str(schedule, "scheduleEnd"));
        item.add("quizDetails", obj("_id", Store.str(quiz, "_id"), "name", Store.str(quiz, "name"),
                "instructions", Store.str(quiz, "instructions")));
        return item;
    }

    /** AES-256-CBC with the SHA-256 of the app's key string, Base64 of a random IV followed by the cipher text (CryptLib). */
    static String encrypt(String text, String keyText) {
        try {
            byte[] iv = new byte[16];
            new java.security.SecureRandom().nextBytes(iv);
            byte[] key = java.security.MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
            byte[] body = c.doFinal(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            byte[] all = java.util.Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, all, iv.length, body.length);
            return java.util.Base64.getEncoder().encodeToString(all);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields of a multipart body: name -> value, and for a file part "name.filename" -> its file name. */
    private static Map<String, String> multipart(Backend.Request r) {
        Map<String, String> out = new LinkedHashMap<>();
        String type = r.header("Content-Type");
        Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (m == null || !m.find() || r.body == null) return out;
        for (String part : r.body.split("--" + Pattern.quote(m.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String value = part.substring(split + 4).replaceFirst("\r\n$", "");
            if (file.find()) {
                String key = name.group(1);
                while (out.containsKey(key + ".filename")) key += "+";
                out.put(key + ".filename", file.group(1));
            } else {
                out.put(name.group(1), value);
            }
        }
        return out;
    }

    /** The period a request names: dateRange ("today", "thisWeek", "daily", "weekly" ...) or startDate/endDate. */
    static long[] window(Backend.Request r) {
        long[] w = optionalWindow(r);
        return w != null ? w : new long[]{0, Long.MAX_VALUE / 4};
    }

    private static long[] optionalWindow(Backend.Request r) {
        String start = r.get("startDate");
        String end = r.get("endDate");
        if (!blank(start) && !blank(end)) return new long[]{time(start), time(end) + (end.contains("T") ? 0 : DAY)};
        String range = r.get("dateRange");
        if (blank(range)) return null;
        Calendar c = utc(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis();
        switch (range) {
            case "today":
            case "daily":
                return new long[]{today, today + DAY};
            case "thisWeek":
            case "weekly":
                return new long[]{today - 6 * DAY, today + DAY};
            case "lastWeek":
                return new long[]{today - 13 * DAY, today - 6 * DAY};
            case "thisMonth":
            case "monthly":
                c.set(Calendar.DAY_OF_MONTH, 1);
                return new long[]{c.getTimeInMillis(), today + DAY};
            case "thisYear":
            case "yearly":
                c.set(Calendar.DAY_OF_YEAR, 1);
                return new long[]{c.getTimeInMillis(), today + DAY};
            default:
                return null;
        }
    }

    private static boolean in(String date, long[] w) {
        if (date == null) return false;
        long t = time(date);
        return t >= w[0] && t < w[1];
    }

    /** Reads ISO instants, yyyy-MM-dd and dd-MM-yyyy dates (UTC). */
    static long time(String date) {
        if (date == null || date.isEmpty()) return 0;
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd", "dd-MM-yyyy"};
        for (String p : patterns) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            f.setLenient(false);
            try {
                return f.parse(date).getTime();
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return 0;
    }

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static Calendar utc(long millis) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH);
        c.setTimeInMillis(millis);
        return c;
    }

    private static JsonArray buckets(List<JsonObject> items, String dateField, long from, long size, int count, String label, String pattern) {
        JsonArray out = new JsonArray();
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < count; i++) {
            long start = from + i * size;
            double amount = sum(filter(items, o -> in(Store.str(o, dateField), new long[]{start, start + size})), "amount");
            out.add(obj(label, f.format(new Date(start)), "amount", amount));
        }
        return out;
    }

    private static JsonArray monthBuckets(List<JsonObject> items, String dateField, long from) {
        JsonArray out = new JsonArray();
        Calendar c = utc(from);
        SimpleDateFormat f = new SimpleDateFormat("MMM", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < 12; i++) {
            long start = c.getTimeInMillis();
            c.add(Calendar.MONTH, 1);
            long end = c.getTimeInMillis();
            out.add(obj("month", f.format(new Date(start)), "amount", sum(filter(items, o -> in(Store.str(o, dateField), new long[]{start, end})), "amount")));
        }
        return out;
    }

    private static List<JsonObject> filter(List<JsonObject> items, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) if (test.test(o)) out.add(o);
        return out;
    }

    private static List<JsonObject> latestFirst(List<JsonObject> items, String dateField) {
        List<JsonObject> out = new ArrayList<>(items);
        out.sort((a, b) -> Long.compare(time(Store.str(b, dateField)), time(Store.str(a, dateField))));
        return out;
    }

    private static double sum(List<JsonObject> items, String field) {
        double total = 0;
        for (JsonObject o : items) total += num(o, field);
        return total;
    }

    /** Per cent change from before to now; from nothing, any amount counts as 100 %. */
    private static double change(double before, double now) {
        if (before == 0) return now == 0 ? 0 : 100;
        return (now - before) * 100 / before;
    }

    private static double num(JsonObject o, String field) {
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean has(JsonElement array, String value) {
        if (array == null || !array.isJsonArray()) return false;
        for (JsonElement e : array.getAsJsonArray()) if (e.isJsonPrimitive() && e.getAsString().equals(value)) return true;
        return false;
    }

    private static boolean contains(JsonArray array, String value) {
        return has(array, value);
    }

    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String f : fields) if (from.has(f) && !from.get(f).isJsonNull()) to.add(f, from.get(f));
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            String k = (String) pairs[i];
            if (v == null) o.add(k, com.google.gson.JsonNull.INSTANCE);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    private static JsonObject with(JsonObject o, String field, JsonElement value) {
        o.add(field, value);
        return o;
    }

    private static JsonObject wrap(String field, List<JsonObject> items) {
        JsonObject o = new JsonObject();
        o.add(field, Store.array(items));
        return o;
    }

    private static List<JsonObject> toList(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonArray toArray(Set<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(new JsonPrimitive(v));
        return a;
    }

    private static JsonObject message(String message) {
        return obj("message", message);
    }

    /** Turns the seed's relative dates ("-2d", "+3d", "0d") into ISO instants from now. */
    private static void resolveRelativeDates(Store s) {
        long now = System.currentTimeMillis();
        for (String collection : new String[]{"purchases", "studentFees", "leads", "adminNotifications", "adminQuizzes",
                "tutorFees", "zoomMeetings"}) {
            for (JsonObject o : s.all(collection)) resolve(o, now);
        }
    }

    private static void resolve(JsonObject o, long now) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) resolve(v.getAsJsonObject(), now);
            else if (v.isJsonArray()) {
                for (JsonElement x : v.getAsJsonArray()) if (x.isJsonObject()) resolve(x.getAsJsonObject(), now);
            } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                Matcher m = RELATIVE_DAY.matcher(v.getAsString());
                if (m.matches()) e.setValue(new JsonPrimitive(iso(now + Long.parseLong(m.group(1).replace("+", "")) * DAY)));
            }
        }
    }
}
