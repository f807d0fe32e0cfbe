/*
 * Turns contact fields from the function's parameters into a contacts-insert intent and starts it
 * from the given fragment, so the user gets a prefilled new-contact editor. execute first records
 * an export analytics event, then reads seven values from getParameters() by key, converts each
 * with CouchTyper.toString and places them in the intent's extras.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.ExportContactEvent;

import java.util.Map;

class AddContactFunction extends PrireRoFunction {
    /**
     * Keys looked up in the map from getParameters(); a missing key passes null to
     * CouchTyper.toString.
     */
    private final static String firstNameKey  = "fname";
    private final static String lastNameKey   = "lname";
    private final static String companyKey    = "company";
    private final static String positionKey   = "position";
    private final static String phoneKey      = "phone";
    private final static String emailKey      = "email";
    private final static String notesKey      = "notes";

    @Override
    public void execute(Fragment frg) {
        // Recorded before the intent is built or started, so it counts launches, not contacts the
        // user actually saved.
        AnalyticManager.getInstance().add(new ExportContactEvent());

        Map<String, Object> eventData = getParameters();
        String firstName = CouchTyper.toString(eventData.get(firstNameKey));
        String lastName = CouchTyper.toString(eventData.get(lastNameKey));
        String company = CouchTyper.toString(eventData.get(companyKey));
        String position = CouchTyper.toString(eventData.get(positionKey));
        String phone = CouchTyper.toString(eventData.get(phoneKey));
        String email = CouchTyper.toString(eventData.get(emailKey));
        String notes = CouchTyper.toString(eventData.get(notesKey));

        // The name is first and last joined by one space, e.g. "Ada" and "Lovelace" give "Ada
        // Lovelace"; phone and email are both tagged as work entries. The last extra uses a raw
        // string key, not a ContactsContract constant.
        Intent addContactIntent = new Intent(ContactsContract.Intents.Insert.ACTION)
            .setType(ContactsContract.RawContacts.CONTENT_TYPE)
            .putExtra(ContactsContract.Intents.Insert.NAME, firstName + " " + lastName)
            .putExtra(ContactsContract.Intents.Insert.COMPANY, company)
            .putExtra(ContactsContract.Intents.Insert.JOB_TITLE, position)
            .putExtra(ContactsContract.Intents.Insert.PHONE, phone)
            .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
            .putExtra(ContactsContract.Intents.Insert.EMAIL, email)
            .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
            .putExtra(ContactsContract.Intents.Insert.NOTES, notes)
            .putExtra("finishActivityOnSaveCompleted", true);
        frg.startActivity(addContactIntent);
    }
}
