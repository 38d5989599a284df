package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in account server (the game's UDC server, not the real one): /udc/login, signup, sms,
 * bind, update, lookup, backpassword and modify, with the accounts and the SMS codes kept in
 * memory. It reads form posts and answers {"result":"200" or an error code, "message":...}; an
 * account answer adds velverelId, cipher and isBind, and login and signup give the account's
 * thirdId as the message. /udc/sms plays the SMS gateway: the code is kept in smsCodes and
 * printed.
 */
public class AccountService {
    public static class Account {
        public String thirdId, velverelId, cipher, phone, server = "";
    }

    /** Accounts by velverelId. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final AtomicInteger next = new AtomicInteger(100000);
    private final SecureRandom random = new SecureRandom();

    public AccountService(StandInServer s) {
        s.handle("/udc/", ex -> {
            Map<String, String> p = SdkText.form(s.body(ex));
            String op = ex.getRequestURI().getPath().substring("/udc/".length());
            StandInServer.send(ex, 200, answer(op, p));
        });
    }

    /** Adds an account with a new thirdId (phone may be null: not bound). */
    public Account add(String velverelId, String cipher, String phone) {
        Account a = new Account();
        a.thirdId = "u" + next.incrementAndGet();
        a.velverelId = velverelId;
        a.cipher = cipher;
        a.phone = phone;
        accounts.put(velverelId, a);
        return a;
    }

    private synchronized String answer(String op, Map<String, String> p) {
        Account a;
        switch (op) {
            case "login":
                a = accounts.get(p.getOrDefault("velverelId", ""));
                if (a == null || !a.cipher.equals(p.get("cipher"))) return reply("201", "账号或密码错误");
                return user(a, a.thirdId);
            case "signup":
                int n = next.incrementAndGet();
                a = add("ww" + n, digits(6), null);
                return user(a, a.thirdId);
            case "update":
                a = byThirdId(p.get("thirdId"));
                String name = p.getOrDefault("velverelId", ""), cipher = p.getOrDefault("cipher", "");
                if (a == null) return reply("204", "账号不存在");
                if (name.isEmpty() || cipher.isEmpty()) return reply("205", "账号和密码不能为空");
                if (accounts.containsKey(name) && accounts.get(name) != a) return reply("202", "账号已存在");
                accounts.remove(a.velverelId);
                a.velverelId = name;
                a.cipher = cipher;
                accounts.put(name, a);
                return user(a, "设置成功");
            case "sms":
                String phone = p.getOrDefault("phone", "");
                if (phone.length() != 11) return reply("206", "手机号码不正确");
                String code = digits(6);
                smsCodes.put(phone, code);
                System.out.println("stand-in SMS to " + phone + ": " + code);
                return reply("200", "验证码已发送");
            case "bind":
                if (!codeOk(p)) return reply("203", "验证码错误");
                a = byThirdId(p.get("thirdId"));
                if (a == null) return reply("204", "账号不存在");
                a.phone = p.get("phone");
                return user(a, "绑定成功");
            case "lookup":
                if (!codeOk(p)) return reply("203", "验证码错误");
                List<String> list = new ArrayList<>();
                for (Account b : accounts.values()) {
                    if (p.get("phone").equals(b.phone)) {
                        list.add("{\"id\":" + b.thirdId.substring(1) + ",\"thirdId\":" + SdkText.q(b.thirdId)
                                + ",\"velverelId\":" + SdkText.q(b.velverelId) + ",\"cipher\":" + SdkText.q(b.cipher)
                                + ",\"server\":" + SdkText.q(b.server) + "}");
                    }
                }
                return "{\"result\":\"200\",\"message\":\"查询成功\",\"userList\":[" + String.join(",", list) + "]}";
            case "backpassword":
                if (!codeOk(p)) return reply("203", "验证码错误");
                a = accounts.get(p.getOrDefault("velverelId", ""));
                if (a == null || !p.get("phone").equals(a.phone)) return reply("204", "账号不存在");
                return reply("200", "您的密码是：" + a.cipher);
            case "modify":
                a = accounts.get(p.getOrDefault("velverelId", ""));
                if (a == null || !a.cipher.equals(p.get("cipher"))) return reply("201", "账号或密码错误");
                if (p.getOrDefault("newCipher", "").isEmpty()) return reply("205", "新密码不能为空");
                a.cipher = p.get("newCipher");
                return user(a, "密码修改成功");
            default:
                return reply("404", "没有这个接口");
        }
    }

    private boolean codeOk(Map<String, String> p) {
        String code = p.get("verificationCode");
        return code != null && code.equals(smsCodes.get(p.getOrDefault("phone", "")));
    }

    private Account byThirdId(String thirdId) {
        for (Account a : accounts.values()) {
            if (a.thirdId.equals(thirdId)) return a;
        }
        return null;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private static String reply(String result, String message) {
        return "{\"result\":" + SdkText.q(result) + ",\"message\":" + SdkText.q(message) + "}";
    }

    private static String user(Account a, String message) {
        return "{\"result\":\"200\",\"message\":" + SdkText.q(message) + ",\"velverelId\":" + SdkText.q(a.velverelId)
                + ",\"cipher\":" + SdkText.q(a.cipher) + ",\"isBind\":" + (a.phone != null) + "}";
    }
}
