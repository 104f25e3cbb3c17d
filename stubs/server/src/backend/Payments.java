// Stand-in backend: checking the store purchases the app hands in, the users' subscription flags and the offer page.
// The store (the billing stand-in) makes no purchase, so no token is valid unless a test registered it as made.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Payments {
    static void register(Backend b) {
        Map<String, Long> owners = new ConcurrentHashMap<>();

        b.route("POST", "/payments/validate", call -> {
            long userId = call.userId();
            String product = call.query.getOrDefault("productId", "");
            String token = call.query.getOrDefault("purchaseToken", "");
            boolean onSale = b.data.getAsJsonObject("subscription").getAsJsonObject("availableProducts").entrySet()
                    .stream().anyMatch(e -> e.getValue().getAsString().equals(product));
            if (!onSale || !product.equals(b.storePurchases.get(token))) {
                throw new Backend.Answer(400, Backend.error("Error", "invalidPurchase", "Покупка не найдена в магазине"));
            }
            Long owner = owners.putIfAbsent(token, userId);
            if (owner != null && owner != userId) {
                throw new Backend.Answer(409, Backend.error("Error", "purchaseOfAnotherUser", "Покупка оформлена другим пользователем"));
            }
            b.paidUsers.add(userId);
            return null;
        });
        b.route("GET", "/offers/pro", call -> {
            StringBuilder html = new StringBuilder("<html><body><h1>Подписка</h1><ul>");
            for (JsonElement slide : b.data.getAsJsonObject("subscription").getAsJsonArray("slides")) {
                html.append("<li>").append(slide.getAsString()).append("</li>");
            }
            return new Backend.Page(html.append("</ul><button onclick=\"MobileFunction.closeWebView(false)\">Закрыть</button>")
                    .append("</body></html>").toString());
        });
    }

    /** The user's subscription flags of the data file (accountHold, trialAlreadyUsed, additionalInfo); empty if none. */
    static JsonObject flags(Backend b, long userId) {
        for (JsonElement e : b.data.getAsJsonArray("subscriptionUsers")) {
            if (e.getAsJsonObject().get("userId").getAsLong() == userId) return e.getAsJsonObject();
        }
        return new JsonObject();
    }

    /** The offer page the payment screen shows instead of its own, for users who have one. */
    static JsonObject additionalInfoLink(Backend b, Backend.Call call, long userId) {
        if (!flags(b, userId).has("additionalInfo")) return null;
        JsonObject link = new JsonObject();
        link.addProperty("androidLink", call.base() + "/offers/pro");
        return link;
    }
}
