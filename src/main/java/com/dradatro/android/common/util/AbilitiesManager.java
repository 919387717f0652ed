/*
 * Keeps the ability keys granted to the current user as a list. The singleton's constructor loads
 * the list once from the availableAbilities setting, and every change is written back to that
 * setting. updateAbilities merges a server MeResponse into the list, hasAbility answers membership
 * checks, and clearAbilities empties both the list and the stored value. The stored form is the
 * keys joined by "#", so the constructor and saveAbilities must use the same separator.
 */
package com.dradatro.android.common.util;

import android.text.TextUtils;

import at.dradatro.server.comm.resources.data.user.MeResponse;

import com.dradatro.android.common.viewmodel.AbilitySettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AbilitiesManager
{
    /**
     * A key that contains "#" would be split into two abilities on the next load.
     */
    private static final String ABILITIES_SEPERATOR = "#";
    private static AbilitiesManager instance = null;

    private List<String> abilities;

    private AbilitiesManager()
    {
        String abilitiesSettings = AbilitySettings.getInstance().availableAbilities.get();
        // TextUtils.isEmpty is true for null as well as "", so a missing setting gives an empty
        // list. Example: "chat#upload" loads as [chat, upload].
        if (!TextUtils.isEmpty(abilitiesSettings))
        {
            String[] array = abilitiesSettings.split(ABILITIES_SEPERATOR);
            abilities = new ArrayList<>(Arrays.asList(array));
        }
        else
        {
            abilities = new ArrayList<>();
        }
    }

    public static AbilitiesManager getInstance()
    {
        if (AbilitiesManager.instance == null)
        {
            AbilitiesManager.instance = new AbilitiesManager();
        }
        return AbilitiesManager.instance;
    }

    public final void updateAbilities(MeResponse response)
    {
        HashMap<String, Boolean> abilities = response.getAbilities();

        if (abilities != null)
        {
            // In the else branch, keys absent from the response keep their current state. A null
            // value matches neither constant and is ignored in both branches. Example: list [a, b]
            // with response {b: FALSE, c: TRUE} gives [a, c], saved as "a#c".
            if (this.abilities.isEmpty())
            {
                for (Map.Entry<String, Boolean> entry : abilities.entrySet())
                {
                    final String key = entry.getKey();
                    Boolean value = entry.getValue();
                    if (value == Boolean.TRUE)
                    {
                        this.abilities.add(key);
                    }
                }
                saveAbilities(this.abilities);
            }
            else
            {
                for (Map.Entry<String, Boolean> entry : abilities.entrySet())
                {
                    final String key = entry.getKey();
                    Boolean value = entry.getValue();

                    // The membership check keeps the list free of duplicates when a granted key is
                    // already present.
                    if (this.hasAbility(key))
                    {
                        if (value == Boolean.FALSE)
                        {
                            this.abilities.remove(key);
                        }
                    }
                    else
                    {
                        if (value == Boolean.TRUE)
                        {
                            this.abilities.add(key);
                        }
                    }
                }
                saveAbilities(this.abilities);
            }
        }
    }

    public final boolean hasAbility(String ability)
    {
        return this.abilities.contains(ability);
    }

    /**
     * Saves the abilities to the settings
     * @param abilities list with all abilities
     */
    private static void saveAbilities(List<String> abilities)
    {
        // An empty list joins to "", which the constructor reads back as an empty list.
        String abilitiesToSave = TextUtils.join(ABILITIES_SEPERATOR, abilities.toArray(new String[abilities.size()]));
        AbilitySettings.getInstance().availableAbilities.set(abilitiesToSave);
    }

    public final void clearAbilities()
    {
        abilities.clear();
        saveAbilities(abilities);
    }
}
