// Stand-in for the app's server, which can't be had here: what OrderApi, OrderApi2, CouponApi,
// VipApi, GoogleBillingApi and ProductBusiness send (receivers' addresses, coupons, print specs and
// prices, print orders, SD card orders, VIP and storage products). Fees are in cents. Billing here
// takes no money: every payment request answers UNPAID and orders stay unpaid until cancelled.
// The SD card shop page at /cardshop (the config's sdcardUrl) lists the cards of SD_CARDS.
package standin.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class OrderMethods {
    private static final int UNPAID = 1;
    private static final int CANCELLED = 4;
    private static final int SHIP_FEE = 800;
    private static final List<String> PAY_METHODS = Arrays.asList("alipay", "weixin");
    /** inch, name, width and height in mm, price of one print in cents */
    private static final Object[][] SPECS = {{5, "5 inch", "89", "127", 99}, {6, "6 inch", "102", "152", 129},
            {7, "7 inch", "127", "178", 199}};
    /** specId, product, price in cents, most in one order */
    private static final Object[][] SD_CARDS = {{1, "Wi-Fi SD card 16 GB", 19900, 5}, {2, "Wi-Fi SD card 32 GB", 25900, 5}};
    /** coupon secret (the campaigns PrintActivity exchanges), cents off, days valid */
    private static final Object[][] COUPONS = {{"次日红包", 500, 7}, {"七日红包", 1000, 7}};
    /** storage product id, title, space in GB, price */
    private static final Object[][] PRODUCTS = {{"space_50g", "50 GB", 50, "60.00"}, {"space_200g", "200 GB", 200, "180.00"}};

    private OrderMethods() {
    }

    static void register(Map<String, Call.Method> m) {
        m.put("velvofen.receiver.addReceiver", c -> {
            JSONObject receiver = Views.copy(c.data, "receiverName", "phone", "province", "city", "area",
                    "address", "postcode");
            receiver.put("id", c.store.seq());
            receiver.put("status", 1);
            // The new address is the one in use.
            for (JSONObject other : c.store.table(c.user(), "receivers").values()) {
                other.put("status", 0);
            }
            c.store.table(c.user(), "receivers").put(receiver.getString("id"), receiver);
            return true;
        });
        m.put("velvofen.receiver.getReceiver", c -> receiver(c, c.num("id", 0)));
        m.put("velvofen.receiver.getReceivers", c -> new ArrayList<>(c.store.table(c.user(), "receivers").values()));
        registerCoupons(m);
        registerPrints(m);
        registerSdCards(m);
        m.put("velvofen.vip.pay.prompt", c -> {
            JSONObject prompt = new JSONObject();
            prompt.put("availPayMethod", Arrays.asList("alipay", "weixin", "google"));
            prompt.put("presentFee", "68.00");
            prompt.put("presentFeeCurrency", "¥");
            prompt.put("presentFeeUnit", "year");
            prompt.put("vipAndroidProductId", "vip_year");
            prompt.put("vipExpiration", c.user().getString("vipExpiration"));
            return prompt;
        });
        m.put("velvofen.vip.order.request", OrderMethods::unpaid);
        m.put("velvofen.user.order.google.buy", OrderMethods::unpaid);
        m.put("velvofen.product.list", c -> {
            c.user();
            List<JSONObject> products = new ArrayList<>();
            for (Object[] p : PRODUCTS) {
                JSONObject product = new JSONObject();
                product.put("proId", p[0]);
                product.put("title", p[1]);
                product.put("space", ((Integer) p[2]).longValue() << 30);
                product.put("price", p[3]);
                product.put("isPayed", 0);
                products.add(product);
            }
            return products;
        });
    }

    /** The billing stand-in: no money moves, so nothing is ever paid. */
    private static Object unpaid(Call c) {
        c.user();
        throw new ApiError("UNPAID", "No payment was made: this server's billing takes no money");
    }

    private static JSONObject receiver(Call c, int id) {
        JSONObject receiver = c.store.table(c.user(), "receivers").get(String.valueOf(id));
        if (receiver == null) {
            throw new ApiError("RECEIVER_NOT_EXIST", "This address does not exist");
        }
        return receiver;
    }

    private static void registerCoupons(Map<String, Call.Method> m) {
        m.put("velvofen.coupon.query", c -> {
            List<JSONObject> unused = new ArrayList<>();
            for (JSONObject coupon : c.store.table(c.user(), "coupons").values()) {
                if (coupon.getIntValue("usedTime") == 0
                        && coupon.getJSONObject("couponProduct").getLongValue("expireTime") > System.currentTimeMillis() / 1000) {
                    unused.add(coupon);
                }
            }
            JSONObject answer = new JSONObject();
            answer.put("coupons", unused);
            return answer;
        });
        m.put("velvofen.coupon.exchange", c -> {
            JSONObject user = c.user();
            String secret = c.need("couponSecret");
            for (int i = 0; i < COUPONS.length; i++) {
                if (!COUPONS[i][0].equals(secret)) {
                    continue;
                }
                for (JSONObject coupon : c.store.table(user, "coupons").values()) {
                    if (secret.equals(coupon.getString("code"))) {
                        throw new ApiError("COUPON_ALREADY", "This coupon was already taken");
                    }
                }
                long now = System.currentTimeMillis() / 1000;
                JSONObject product = new JSONObject();
                product.put("id", i + 1);
                product.put("couponName", secret);
                product.put("rewardNum", COUPONS[i][1]);
                product.put("effectTime", now);
                product.put("expireTime", now + (Integer) COUPONS[i][2] * 86400L);
                JSONObject coupon = new JSONObject();
                coupon.put("id", c.store.seq());
                coupon.put("code", secret);
                coupon.put("uid", user.getString("objectId"));
                coupon.put("couponProductId", i + 1);
                coupon.put("couponProduct", product);
                c.store.table(user, "coupons").put(coupon.getString("id"), coupon);
                JSONObject answer = new JSONObject();
                answer.put("coupon", coupon);
                return answer;
            }
            throw new ApiError("COUPON_INVALID", "This coupon code is not valid");
        });
    }

    private static void registerPrints(Map<String, Call.Method> m) {
        m.put("velvofen.pay.photo.speclist", c -> {
            c.user();
            List<JSONObject> specs = new ArrayList<>();
            for (Object[] s : SPECS) {
                JSONObject spec = new JSONObject();
                spec.put("inch", s[0]);
                spec.put("name", s[1]);
                spec.put("width", s[2]);
                spec.put("height", s[3]);
                spec.put("price", String.format("%.2f", (Integer) s[4] / 100f));
                spec.put("noStock", false);
                specs.add(spec);
            }
            JSONObject answer = new JSONObject();
            answer.put("result", specs);
            return answer;
        });
        m.put("velvofen.pay.photo.order.calc", c -> printFees(c, c.num("inch", 0), c.num("photoCount", 0), c.str("couponId")));
        m.put("velvofen.pay.photo.order.create", OrderMethods::createPrintOrder);
        m.put("velvofen.pay.photo.order.list", c -> {
            List<JSONObject> orders = new ArrayList<>();
            for (JSONObject order : c.store.table(c.user(), "orders").values()) {
                if (c.str("condition") == null || c.str("condition").equals(order.getString("status"))) {
                    orders.add(0, Views.copy(order, "orderId", "gmtCreate", "photoNum", "realFee", "status",
                            "statusDesc", "titleCloudkey", "totalDiscount"));
                }
            }
            return Views.page(orders, c.num("offset", 0), c.num("limit", 20));
        });
        m.put("velvofen.pay.photo.order.info", c -> {
            JSONObject order = order(c, "orders");
            JSONObject detail = printFees(c, order.getIntValue("inch"), order.getIntValue("photoNum"), null);
            detail.putAll(Views.copy(order, "status", "statusDesc", "cloudKeys", "receiverDO", "couponDiscount",
                    "totalDiscount", "realFee"));
            return detail;
        });
        m.put("velvofen.pay.photo.order.canimodify", c -> modifiable(order(c, "orders")));
        m.put("velvofen.pay.photo.order.modifyaddr", c -> {
            JSONObject order = modifiable(order(c, "orders"));
            JSONObject address = c.data.getJSONObject("newAddr");
            if (address == null) {
                throw new ApiError("PARAM_ERROR", "Missing parameter newAddr");
            }
            order.put("receiverDO", address);
            return true;
        });
        m.put("velvofen.pay.photo.order.request", c -> {
            check(c, order(c, "orders"));
            return unpaid(c);
        });
        m.put("velvofen.pay.photo.order.cancel", c -> {
            JSONObject order = order(c, "orders");
            JSONObject message = new JSONObject();
            message.put("success", order.getIntValue("status") == UNPAID);
            message.put("msg", order.getIntValue("status") == UNPAID ? "The order is cancelled" : "This order can no longer be cancelled");
            if (order.getIntValue("status") == UNPAID) {
                cancel(c, order);
            }
            return message;
        });
        m.put("velvofen.pay.promotion.conf", c -> {
            c.user();
            JSONObject conf = new JSONObject();
            conf.put("show", false);
            conf.put("showPopup", false);
            return conf;
        });
    }

    /** What a print order costs: the prints, less a coupon of the user's, plus shipping. */
    private static JSONObject printFees(Call c, int inch, int count, String couponId) {
        Object[] spec = null;
        for (Object[] s : SPECS) {
            if (s[0].equals(inch)) {
                spec = s;
            }
        }
        if (spec == null || count <= 0) {
            throw new ApiError("PARAM_ERROR", "No such print size, or no photos");
        }
        int original = (Integer) spec[4] * count;
        int discount = 0;
        if (couponId != null) {
            JSONObject coupon = c.store.table(c.user(), "coupons").get(couponId);
            if (coupon == null || coupon.getIntValue("usedTime") != 0) {
                throw new ApiError("COUPON_INVALID", "This coupon can't be used");
            }
            discount = Math.min(original, coupon.getJSONObject("couponProduct").getIntValue("rewardNum"));
        }
        JSONObject report = new JSONObject();
        report.put("inch", inch);
        report.put("inchName", spec[1]);
        report.put("photoCount", count);
        report.put("originalFee", original);
        report.put("discountFee", discount);
        report.put("totalPrice", original - discount);
        JSONObject detail = new JSONObject();
        detail.put("status", 0);
        detail.put("photoReportList", Arrays.asList(report));
        detail.put("printValue", spec[1] + " x " + count);
        detail.put("sendValue", "Express");
        detail.put("shipFee", SHIP_FEE);
        detail.put("couponDiscount", discount);
        detail.put("totalDiscount", discount);
        detail.put("realFee", original - discount + SHIP_FEE);
        detail.put("availPayMethod", PAY_METHODS);
        return detail;
    }

    /** Photos that are not in the library come back as errorKeys, and no order is made. */
    private static Object createPrintOrder(Call c) {
        JSONObject user = c.user();
        JSONObject data = c.data.getJSONObject("data");
        if (data == null || data.getString("cloudkeys") == null) {
            throw new ApiError("PARAM_ERROR", "Missing parameter data");
        }
        String[] keys = data.getString("cloudkeys").split(",");
        List<String> missing = new ArrayList<>();
        for (String key : keys) {
            JSONObject photo = c.store.table(user, "photos").get(key);
            if (photo == null || photo.getIntValue("status") != 1) {
                missing.add(key);
            }
        }
        JSONObject answer = new JSONObject();
        if (!missing.isEmpty()) {
            answer.put("errorMsg", "1000");
            answer.put("errorKeys", String.join(",", missing));
            return answer;
        }
        JSONObject receiver = receiver(c, data.getIntValue("receiverId"));
        String couponId = data.getString("couponIds");
        JSONObject order = printFees(c, data.getIntValue("inch"), keys.length, couponId);
        order.put("orderId", orderId(c));
        order.put("inch", data.getIntValue("inch"));
        order.put("photoNum", keys.length);
        order.put("cloudKeys", data.getString("cloudkeys"));
        order.put("titleCloudkey", keys[0]);
        order.put("receiverDO", receiver.clone());
        order.put("couponId", couponId);
        order.put("gmtCreate", System.currentTimeMillis() / 1000);
        order.put("status", UNPAID);
        order.put("statusDesc", "Unpaid");
        if (couponId != null) {
            c.store.table(user, "coupons").get(couponId).put("usedTime", System.currentTimeMillis() / 1000);
        }
        c.store.table(user, "orders").put(order.getString("orderId"), order);
        answer.put("orderId", order.getString("orderId"));
        answer.put("needPay", 1);
        return answer;
    }

    private static void registerSdCards(Map<String, Call.Method> m) {
        m.put("velvofen.pay.sd.prepay", c -> sdFees(c, c.num("specId", 0), c.num("buyNum", 0)));
        m.put("velvofen.pay.sd.order.create", c -> {
            JSONObject order = sdFees(c, c.num("specId", 0), c.num("buyNum", 0));
            order.put("orderId", orderId(c));
            order.put("receiverDO", receiver(c, c.num("receiverId", 0)).clone());
            order.put("payValue", c.str("payType"));
            order.put("gmtCreate", System.currentTimeMillis() / 1000);
            order.put("status", UNPAID);
            order.put("statusDesc", "Unpaid");
            c.store.table(c.user(), "sdOrders").put(order.getString("orderId"), order);
            JSONObject answer = new JSONObject();
            answer.put("orderId", order.getString("orderId"));
            answer.put("needPay", 1);
            return answer;
        });
        m.put("velvofen.pay.sd.order.detail", c -> order(c, "sdOrders"));
        m.put("velvofen.pay.sd.order.list", c -> {
            List<JSONObject> orders = new ArrayList<>();
            for (JSONObject order : c.store.table(c.user(), "sdOrders").values()) {
                orders.add(0, Views.copy(order, "orderId", "gmtCreate", "productDesc", "realFee", "status",
                        "statusDesc", "totalDiscount"));
            }
            return Views.page(orders, c.num("offset", 0), c.num("limit", 20));
        });
        m.put("velvofen.pay.sd.order.request", c -> {
            check(c, order(c, "sdOrders"));
            return unpaid(c);
        });
        m.put("velvofen.pay.sd.order.cancel", c -> {
            JSONObject order = check(c, order(c, "sdOrders"));
            cancel(c, order);
            JSONObject answer = new JSONObject();
            answer.put("msg", "The order is cancelled");
            return answer;
        });
    }

    /** /cardshop: each card with its price and a link to settle one, and a link to the card orders. */
    static void cardShop(HttpExchange exchange, String base) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Wi-Fi SD cards</title></head><body><h1>Wi-Fi SD cards</h1>");
        for (Object[] card : SD_CARDS) {
            html.append("<p><a href=\"velvofen://cardSettlement?productId=").append(card[0]).append("&amp;buyNum=1\">")
                    .append(card[1]).append(String.format(" %.2f", (Integer) card[2] / 100.0)).append("</a></p>");
        }
        html.append("<p><a href=\"velvofen://cardOrderList\">My card orders</a></p></body></html>");
        StandInServer.reply(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject sdFees(Call c, int specId, int count) {
        c.user();
        for (Object[] card : SD_CARDS) {
            if (card[0].equals(specId)) {
                if (count <= 0 || count > (Integer) card[3]) {
                    throw new ApiError("BUY_NUM_ERROR", "At most " + card[3] + " cards an order");
                }
                JSONObject detail = new JSONObject();
                detail.put("specId", specId);
                detail.put("buyNum", count);
                detail.put("limit", card[3]);
                detail.put("productDesc", card[1]);
                detail.put("originalFee", (Integer) card[2] * count);
                detail.put("discountFee", 0);
                detail.put("totalDiscount", 0);
                detail.put("shipFee", 0);
                detail.put("realFee", (Integer) card[2] * count);
                detail.put("sendValue", "Express");
                detail.put("availPayMethod", PAY_METHODS);
                detail.put("status", 0);
                return detail;
            }
        }
        throw new ApiError("PARAM_ERROR", "No such product");
    }

    private static String orderId(Call c) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", c.store.seq() % 10000);
    }

    private static JSONObject order(Call c, String table) {
        JSONObject order = c.store.table(c.user(), table).get(c.need("orderId"));
        if (order == null) {
            throw new ApiError("ORDER_NOT_EXIST", "This order does not exist");
        }
        return order;
    }

    private static JSONObject check(Call c, JSONObject order) {
        if (order.getIntValue("status") != UNPAID) {
            throw new ApiError("ORDER_STATUS_ERROR", "This order is no longer open");
        }
        return order;
    }

    /** Only an order that is not yet paid may change its address. */
    private static JSONObject modifiable(JSONObject order) {
        if (order.getIntValue("status") > UNPAID) {
            throw new ApiError("ORDER_CANNOT_MODIFY", "This order's address can no longer change");
        }
        return order;
    }

    /** A cancelled order gives its coupon back. */
    private static void cancel(Call c, JSONObject order) {
        order.put("status", CANCELLED);
        order.put("statusDesc", "Cancelled");
        JSONObject coupon = order.getString("couponId") == null ? null
                : c.store.table(c.user(), "coupons").get(order.getString("couponId"));
        if (coupon != null) {
            coupon.put("usedTime", 0);
        }
    }
}
