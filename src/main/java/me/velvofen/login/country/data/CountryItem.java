/*
 * Holds one country's abbreviation, name, code and spelling as a ContactItem, and getDisplayName
 * chooses whether the contact list shows the spelling or the name.
 */
package me.velvofen.login.country.data;

import com.solsator.sdk.util.CoordinateValidator;

import me.velvofen.widget.contact.ContactItem;

public class CountryItem implements ContactItem {
    private String abbr;
    private String code;
    private String name;
    /**
     * Read once when the item is constructed, so a later change in CoordinateValidator.isChinese()
     * does not alter existing items.
     */
    private boolean preferSpell = CoordinateValidator.isChinese();
    private String spell;

    public CountryItem(String abbr, String name, String code, String spell) {
        this.name = name;
        this.abbr = abbr;
        this.code = code;
        this.spell = spell;
    }

    @Override
    public String getAbbr() {
        return this.abbr;
    }

    @Override
    public String getDisplayName() {
        // With preferSpell false, this returns the name passed to the constructor.
        return this.preferSpell ? this.spell : this.name;
    }

    public String getName() {
        return this.name;
    }

    public String getSpell() {
        return this.spell;
    }

    public boolean isPreferSpell() {
        return this.preferSpell;
    }
}
