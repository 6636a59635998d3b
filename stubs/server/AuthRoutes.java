/*
 * Part of the stand-in backend (see Backend): the start path of the app. Organisation lookup by package, login by
 * phone or e-mail and password or by phone and OTP, OTPs (generated here and kept in the store's "otps" collection,
 * where a test reads them), registration, password forgot/reset/change, push-token store and logout. Sessions are kept
 * in "sessions" ({token, userId}); sessionUser() gives other routes the signed-in user of a request.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.UUID;

public final class AuthRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Role numbers the app routes by: 1 student, 2 admin, 3 faculty, 6 parent. */
    private static final String STUDENT = "1";

    private AuthRoutes() {
    }

    public static void register(Backend b) {
        Store store = b.store;

        b.on("POST", "/api/v1/org/package/{packageName}/v2", req -> {
            JsonObject org = store.first("organisations", "package", req.get("packageName"));
            if (org == null) return Backend.status(404, Backend.error("No organisation for this package"));
            JsonObject out = new JsonObject();
            out.addProperty("id", Store.str(org, "_id"));
            for (String f : new String[]{"name", "tagline", "prefix"}) out.add(f, org.get(f));
            out.add("location", org.get("location"));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/org/package/{packageName}", req -> {
            JsonObject org = store.first("organisations", "package", req.get("packageName"));
            return org == null ? Backend.status(404, Backend.error("No organisation for this package")) : Backend.ok(org);
        });
        b.on("POST", "/api/v1/org/batches", req -> {
            JsonArray batches = new JsonArray();
            JsonObject org = store.first("organisations", "_id", req.get("orgId"));
            for (JsonObject batch : store.where("batches", "organisation", req.get("orgId"))) {
                JsonObject item = new JsonObject();
                item.add("_id", batch.get("_id"));
                item.add("name", batch.get("name"));
                if (org != null) item.add("orgName", org.get("name"));
                batches.add(item);
            }
            JsonObject out = new JsonObject();
            out.add("batches", batches);
            return Backend.ok(out);
        });

        b.on("POST", "/api/v1/auth/login/{loginType}", req -> {
            boolean byEmail = "loginviaemail".equals(req.get("loginType"));
            String name = first(req, byEmail ? new String[]{"email", "username"} : new String[]{"phone", "mobile", "username"});
            JsonObject user = name == null ? null : store.first("users", byEmail ? "email" : "phone", name.trim());
            if (user == null) return Backend.status(404, Backend.error("Not Registered"));
            // "loginviaotp" carries the OTP last sent to the phone in place of the password.
            if ("loginviaotp".equals(req.get("loginType")) ? !takeOtp(store, name.trim(), "login", req.get("password"))
                    : !String.valueOf(req.get("password")).equals(Store.str(user, "password"))) {
                return Backend.status(401, Backend.error("Invalid credentials"));
            }
            return Backend.ok(session(store, user));
        });

        b.on("POST", "/api/v1/auth/otp/send", req -> {
            String key = first(req, "mobile", "phone", "email");
            if (key == null) return Backend.status(400, Backend.error("Phone or e-mail is required"));
            newOtp(store, key.trim(), "login");
            return Backend.ok(message("otp_sent"));
        });
        b.on("POST", "/api/v1/auth/otp/verify", req -> {
            String key = first(req, "mobile", "phone", "email");
            boolean ok = key != null && takeOtp(store, key.trim(), "login", req.get("otp"));
            JsonObject out = message(ok ? "otp_verified" : "Invalid OTP");
            out.addProperty("type", ok ? "success" : "error");
            return ok ? Backend.ok(out) : Backend.status(400, out);
        });
        b.on("POST", "/api/v1/auth/verify/phone", req -> verifyUser(store, req, "phone", first(req, "mobile", "phone")));
        b.on("POST", "/api/v1/auth/verify/email", req -> verifyUser(store, req, "email", first(req, "email")));

        b.on("POST", "/api/v1/auth/register/code", req -> {
            JsonObject org = store.first("organisations", "code", req.get("orgCode"));
            JsonArray out = new JsonArray();
            if (org != null) {
                for (JsonObject batch : store.where("batches", "organisation", Store.str(org, "_id"))) {
                    String code = req.get("batchCode");
                    if (code != null && !code.isEmpty() && !code.equals(Store.str(batch, "code"))
                            && !code.equals(Store.str(batch, "_id"))) continue;
                    JsonObject item = new JsonObject();
                    item.add("orgId", org.get("_id"));
                    item.add("batchId", batch.get("_id"));
                    out.add(item);
                }
            }
            return out.size() == 0 ? Backend.status(404, Backend.error("Invalid code")) : Backend.ok(out);
        });
        b.on("POST", "/api/v1/auth/register", req -> {
            JsonObject user = registerUser(store, req);
            // 422 for a phone or e-mail already registered, as the self-registration screen reads it.
            return user == null ? Backend.status(422, Backend.error("User already exists"))
                    : Backend.ok(message("Registered successfully"));
        });
        b.on("POST", "/api/v1/auth/register/email", req -> {
            JsonObject user = registerUser(store, req);
            if (user == null) return Backend.status(409, Backend.error("User already exists"));
            JsonObject out = session(store, user);
            out.addProperty("message", "Registered successfully");
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/auth/register/v2", req -> {
            JsonObject user = registerUser(store, req);
            return user == null ? Backend.status(409, Backend.error("User already exists")) : Backend.ok(session(store, user));
        });

        b.on("POST", "/api/v1/auth/parent/student", req -> {
            String phone = req.get("phone");
            String orgId = req.get("orgId");
            JsonObject student = phone == null ? null : store.first("users", "phone", phone.trim());
            JsonObject out = new JsonObject();
            if (student != null && STUDENT.equals(Store.str(student, "role")) && member(student, orgId)) {
                JsonObject details = new JsonObject();
                for (String f : new String[]{"_id", "name", "phone", "extras"}) details.add(f, student.get(f));
                out.add("userDetails", details);
            } else {
                JsonObject org = store.first("organisations", "_id", orgId);
                out.addProperty("message", "Your child has not registered yet. Share this link with them to register.");
                out.addProperty("link", "https://play.google.com/store/apps/details?id=" + (org == null ? "" : Store.str(org, "package")));
            }
            return Backend.ok(out);
        });
        // A parent joins as a user of role 6 with a pending request that the institute approves (admin parent requests).
        b.on("POST", "/api/v1/auth/parent/register", req -> {
            String phone = req.get("phone");
            if (phone == null || phone.trim().isEmpty()) return Backend.status(400, Backend.error("Phone is required"));
            if (store.first("users", "phone", phone.trim()) != null) return Backend.status(422, Backend.error("User already exists"));
            JsonObject student = store.first("users", "_id", req.get("studentId"));
            if (student == null) return Backend.status(404, Backend.error("No such student"));
            JsonObject parent = new JsonObject();
            parent.addProperty("name", req.get("name"));
            parent.addProperty("phone", phone.trim());
            parent.addProperty("role", 6);
            JsonArray orgs = new JsonArray();
            orgs.add(req.get("orgId"));
            parent.add("organisations", orgs);
            parent.add("students", new JsonArray());
            JsonObject extras = new JsonObject();
            extras.addProperty("relation", req.get("relation"));
            parent.add("extras", extras);
            store.insert("users", parent);
            JsonObject request = new JsonObject();
            request.addProperty("orgId", req.get("orgId"));
            request.add("parentId", parent.get("_id"));
            request.add("parentName", parent.get("name"));
            request.add("parentPhone", parent.get("phone"));
            request.add("userId", student.get("_id"));
            request.add("userName", student.get("name"));
            request.add("userPhone", student.get("phone"));
            request.addProperty("studentType", "existing");
            request.addProperty("status", "pending");
            store.insert("parentRequests", request);
            return Backend.ok(message("Request sent to the institute"));
        });

        b.on("POST", "/api/v1/auth/password/forgot", req -> {
            String value = req.get("value");
            JsonObject user = value == null ? null
                    : store.first("users", "email".equals(req.get("type")) ? "email" : "phone", value.trim());
            if (user == null) return Backend.status(404, Backend.error("Not Registered"));
            JsonObject reset = new JsonObject();
            reset.addProperty("token", UUID.randomUUID().toString());
            reset.add("userId", user.get("_id"));
            reset.addProperty("verified", false);
            store.insert("resets", reset);
            newOtp(store, value.trim(), "reset");
            JsonObject out = message("OTP sent successfully");
            out.add("token", reset.get("token"));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/auth/password/forgot/verify", req -> {
            JsonObject reset = store.first("resets", "token", req.get("token"));
            JsonObject user = reset == null ? null : store.first("users", "_id", Store.str(reset, "userId"));
            boolean ok = user != null && (takeOtp(store, Store.str(user, "phone"), "reset", req.get("otp"))
                    || takeOtp(store, Store.str(user, "email"), "reset", req.get("otp")));
            if (!ok) return Backend.status(400, Backend.error("Invalid OTP"));
            reset.addProperty("verified", true);
            JsonObject out = message("OTP verification successful");
            out.add("token", reset.get("token"));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/auth/password/reset", req -> {
            JsonObject reset = store.first("resets", "token", req.get("token"));
            String password = req.get("password");
            if (reset == null || !reset.get("verified").getAsBoolean()) {
                return Backend.status(401, Backend.error("Verify the OTP first"));
            }
            if (password == null || password.isEmpty()) return Backend.status(400, Backend.error("Password is required"));
            store.update("users", Store.str(reset, "userId"), password(password));
            store.remove("resets", Store.str(reset, "_id"));
            return Backend.ok(message("Password reset successfully"));
        });
        b.on("POST", "/api/v1/auth/password/change", req -> {
            JsonObject user = sessionUser(store, req);
            if (user == null) return Backend.status(401, Backend.error("Unauthorised"));
            if (!String.valueOf(req.get("oldPassword")).equals(Store.str(user, "password"))) {
                return Backend.status(400, Backend.error("Old password is incorrect"));
            }
            String password = req.get("newPassword");
            if (password == null || password.isEmpty()) return Backend.status(400, Backend.error("Password is required"));
            store.update("users", Store.str(user, "_id"), password(password));
            return Backend.ok(message("Password changed successfully"));
        });

        b.on("POST", "/api/v1/auth/push-token", req -> {
            JsonObject user = sessionUser(store, req);
            if (user == null) return Backend.status(401, Backend.error("Unauthorised"));
            String userId = Store.str(user, "_id");
            for (JsonObject old : store.where("pushTokens", "userId", userId)) store.remove("pushTokens", Store.str(old, "_id"));
            JsonObject entry = new JsonObject();
            entry.addProperty("userId", userId);
            entry.addProperty("token", req.get("token"));
            store.insert("pushTokens", entry);
            return Backend.ok(message("Token stored"));
        });
        b.on("POST", "/api/v1/auth/logout", req -> {
            JsonObject session = store.first("sessions", "token", bearer(req));
            if (session == null) return Backend.status(401, Backend.error("Unauthorised"));
            store.remove("sessions", Store.str(session, "_id"));
            return Backend.ok(message("Logged out"));
        });
    }

    /** The user whose session token the request's Authorization header carries ("Bearer <token>"), or null. */
    public static JsonObject sessionUser(Store store, Backend.Request req) {
        JsonObject session = store.first("sessions", "token", bearer(req));
        return session == null ? null : store.first("users", "_id", Store.str(session, "userId"));
    }

    private static String bearer(Backend.Request req) {
        String header = req.header("Authorization");
        if (header == null) return null;
        header = header.trim();
        return header.startsWith("Bearer ") ? header.substring(7).trim() : header;
    }

    /** Opens a session for the user and answers {user, token} the way the app's UserResponse reads it. */
    private static JsonObject session(Store store, JsonObject user) {
        JsonObject session = new JsonObject();
        session.addProperty("token", UUID.randomUUID().toString());
        session.add("userId", user.get("_id"));
        store.insert("sessions", session);

        JsonObject u = new JsonObject();
        for (String f : new String[]{"_id", "name", "email", "phone"}) u.add(f, user.get(f));
        JsonArray orgs = new JsonArray();
        JsonArray roles = new JsonArray();
        if (user.has("organisations")) {
            for (com.google.gson.JsonElement id : user.getAsJsonArray("organisations")) {
                JsonObject org = store.first("organisations", "_id", id.getAsString());
                if (org == null) continue;
                JsonObject o = new JsonObject();
                o.add("_id", org.get("_id"));
                o.add("name", org.get("name"));
                o.add("logo", org.get("logo"));
                o.addProperty("amount", 0);
                orgs.add(o);
                JsonObject role = new JsonObject();
                role.add("orgId", org.get("_id"));
                role.add("role", user.get("role"));
                role.addProperty("active", true);
                roles.add(role);
            }
        }
        u.add("organisations", orgs);
        u.add("roles", roles);
        JsonObject extras = user.has("extras") ? user.getAsJsonObject("extras").deepCopy() : new JsonObject();
        if (!extras.has("email")) extras.add("email", user.get("email"));
        u.add("extras", extras);

        JsonObject out = new JsonObject();
        out.add("user", u);
        out.add("token", session.get("token"));
        return out;
    }

    /** Whether the user exists in the organisation; a new one is told to register into the organisation's first batch. */
    private static Backend.Response verifyUser(Store store, Backend.Request req, String field, String value) {
        if (value == null || value.trim().isEmpty()) return Backend.status(400, Backend.error(field + " is required"));
        JsonObject user = store.first("users", field, value.trim());
        List<JsonObject> batches = store.where("batches", "organisation", req.get("orgId"));
        JsonObject out = new JsonObject();
        out.addProperty("shouldRegister", user == null);
        out.add("batchId", batches.isEmpty() ? null : batches.get(0).get("_id"));
        return Backend.ok(out);
    }

    /** A new student from a registration body; null when the phone or e-mail is taken. */
    private static JsonObject registerUser(Store store, Backend.Request req) {
        String phone = first(req, "phone", "mobile");
        String email = req.get("email");
        if ((phone == null || phone.isEmpty()) && (email == null || email.isEmpty())) return null;
        if (phone != null && !phone.isEmpty() && store.first("users", "phone", phone) != null) return null;
        if (email != null && !email.isEmpty() && store.first("users", "email", email) != null) return null;
        String orgId = first(req, "organisationId", "orgId");
        JsonObject user = new JsonObject();
        user.addProperty("name", req.get("name"));
        user.addProperty("phone", phone);
        user.addProperty("email", email);
        user.addProperty("role", Integer.parseInt(STUDENT));
        String password = req.get("password");
        if (password != null && !password.isEmpty()) user.addProperty("password", password);
        JsonArray orgs = new JsonArray();
        if (orgId != null) orgs.add(orgId);
        user.add("organisations", orgs);
        JsonArray batches = new JsonArray();
        String batchId = req.get("batchId");
        if (batchId != null && !batchId.isEmpty()) batches.add(batchId);
        user.add("batches", batches);
        JsonObject extras = new JsonObject();
        extras.addProperty("city", req.get("city"));
        user.add("extras", extras);
        store.insert("users", user);
        JsonObject batch = batchId == null ? null : store.first("batches", "_id", batchId);
        if (batch != null) {
            if (!batch.has("students")) batch.add("students", new JsonArray());
            batch.getAsJsonArray("students").add(Store.str(user, "_id"));
        }
        return user;
    }

    /** Makes a fresh six-digit code for the key (phone or e-mail) and purpose, replacing an older one. */
    private static void newOtp(Store store, String key, String purpose) {
        for (JsonObject old : store.where("otps", o -> key.equals(Store.str(o, "key")) && purpose.equals(Store.str(o, "purpose")))) {
            store.remove("otps", Store.str(old, "_id"));
        }
        JsonObject otp = new JsonObject();
        otp.addProperty("key", key);
        otp.addProperty("purpose", purpose);
        // Four digits: the app's OTP fields take four, and it reads an SMS code as the message's last four digits.
        otp.addProperty("code", String.format("%04d", RANDOM.nextInt(10_000)));
        store.insert("otps", otp);
    }

    /** True, and the code is used up, when it is the one last sent to the key for that purpose. */
    private static boolean takeOtp(Store store, String key, String purpose, String code) {
        if (key == null || code == null) return false;
        for (JsonObject otp : store.where("otps", o -> key.equals(Store.str(o, "key")) && purpose.equals(Store.str(o, "purpose")))) {
            if (code.trim().equals(Store.str(otp, "code"))) {
                store.remove("otps", Store.str(otp, "_id"));
                return true;
            }
        }
        return false;
    }

    private static boolean member(JsonObject user, String orgId) {
        if (orgId == null || !user.has("organisations")) return false;
        for (com.google.gson.JsonElement id : user.getAsJsonArray("organisations")) if (orgId.equals(id.getAsString())) return true;
        return false;
    }

    private static String first(Backend.Request req, String... names) {
        for (String n : names) {
            String v = req.get(n);
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", text);
        return o;
    }

    private static JsonObject password(String password) {
        JsonObject o = new JsonObject();
        o.addProperty("password", password);
        return o;
    }
}
