// Stand-in for com.facebook.GraphRequest of the Facebook SDK: the "me" request, answered on the
// main looper with the fields asked for in the "fields" parameter that the signed-in account has
// (id, first_name, last_name, name, email; email only with the "email" permission). The object is
// null when the token's account is no longer the one given by the system properties.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = readMe();
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private JSONObject readMe() {
        FacebookAccount account = accessToken == null ? null : FacebookAccount.forUserId(accessToken.getUserId());
        if (account == null)
            return null;
        JSONObject me = new JSONObject();
        String fields = parameters.getString("fields", "id,first_name,last_name,email");
        try {
            // A null value leaves the key out, as for a field the account does not have.
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", account.getId());
                        break;
                    case "first_name":
                        me.put("first_name", account.getFirstName());
                        break;
                    case "last_name":
                        me.put("last_name", account.getLastName());
                        break;
                    case "name":
                        me.put("name", account.getFirstName() + " " + account.getLastName());
                        break;
                    case "email":
                        if (accessToken.getPermissions().contains("email"))
                            me.put("email", account.getEmail());
                        break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
