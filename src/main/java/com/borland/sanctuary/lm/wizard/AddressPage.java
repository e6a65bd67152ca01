/*
 * Collects a registrant's job title, phone, fax, address, city, country, state, postal code and
 * region, loading the country and state choices from list files supplied by SanctuaryState.
 * refreshView copies the registrant's stored values into the fields, turning stored codes back
 * into display names. release writes the fields back, turning names into codes through the two
 * HashMaps. Every change to the country box, state box or postal field reruns updateNextEnabled,
 * which decides whether the wizard's Next button is on. The country choice decides which state
 * list is loaded and whether the free-text region field is usable.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.lm.mgr.UserInfo;
import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.StepException;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;
import com.borland.sanctuary.lm.util.Data;
import com.borland.sanctuary.lm.util.PatternMaskFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.TextEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AddressPage extends PageContainer implements DocumentListener {
   static final String pageTitle = Res.ef;
   /**
    * Key passed to getListFile for the country list; usCode and caCode are the keys for the two
    * state lists.
    */
   static final String countryKey = "country";
   static final String usCode = "us";
   static final String caCode = "ca";
   /**
    * A country must map to one of these codes before the page loads a state list and requires a
    * state choice.
    */
   static final String usValue = "US";
   static final String caValue = "CA";
   /**
    * Placeholder first entry of both boxes; while a box shows it, that selection counts as empty.
    */
   static final String chooseItem = Res.Q;

   /**
    * Each flag is set once its list file opens; provincesLoaded is also set when a country
    * without a state list is chosen. updateNextEnabled does nothing until both are
    * true, and a failed state read clears provincesLoaded again.
    */
   boolean countriesLoaded = false;
   boolean provincesLoaded = false;

   private SanctuaryState state;
   /**
    * Both maps go from display name to code and are filled from name=code lines; a line with no
    * '=' maps to itself.
    */
   private HashMap countryCodes = new HashMap();
   private HashMap stateCodes = new HashMap();

   private GridBagLayout layout = new GridBagLayout();
   private JLabel jobTitleLabel = new JLabel();
   private JTextField jobTitleField = new JTextField();
   private JLabel phoneLabel = new JLabel();
   private JTextField phoneField = new JTextField();
   private JLabel faxLabel = new JLabel();
   private JTextField faxField = new JTextField();
   private JLabel addressLabel = new JLabel();
   private JTextField addressField = new JTextField();
   private JLabel cityLabel = new JLabel();
   private JTextField cityField = new JTextField();
   private JLabel stateLabel = new JLabel();
   private JComboBox stateBox = new JComboBox();
   private JLabel postalLabel = new JLabel();
   private JTextField postalField = new JTextField(8);
   private JLabel regionLabel = new JLabel();
   private JTextField regionField = new JTextField();
   private JLabel countryLabel = new JLabel();
   private JComboBox countryBox = new JComboBox();
   private JLabel requiredLabel = new JLabel();

   /**
    * Each filter is attached to one field when it is built, with a per-field number handed to
    * PatternMaskFilter.
    */
   private PatternMaskFilter jobTitleLimiter = new PatternMaskFilter(jobTitleField, 90);
   private PatternMaskFilter phoneLimiter = new PatternMaskFilter(phoneField, 60);
   private PatternMaskFilter faxLimiter = new PatternMaskFilter(faxField, 60);
   private PatternMaskFilter addressLimiter = new PatternMaskFilter(addressField, 600);
   private PatternMaskFilter cityLimiter = new PatternMaskFilter(cityField, 90);
   private PatternMaskFilter postalLimiter = new PatternMaskFilter(postalField, 60);
   private PatternMaskFilter regionLimiter = new PatternMaskFilter(regionField, 120);

   public AddressPage(SanctuaryState aState) {
      state = aState;
      try {
         buildUi();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void buildUi() throws Exception {
      this.setPageTitle(pageTitle);
      this.setCompactIcon(SanctuaryState.getSmallIcon());
      this.setLayout(layout);

      jobTitleLabel.setLabelFor(jobTitleField);
      jobTitleLabel.setText(Data.JobTitle);
      phoneLabel.setLabelFor(phoneField);
      phoneLabel.setText(Data.Phone);
      faxLabel.setLabelFor(faxField);
      faxLabel.setText(Data.Fax);
      addressLabel.setLabelFor(addressField);
      addressLabel.setText(Data.Address);
      cityLabel.setLabelFor(cityField);
      cityLabel.setText(Data.City);
      stateLabel.setLabelFor(stateBox);
      // The leading asterisk marks state, postal code and country, the fields that
      // updateNextEnabled checks.
      stateLabel.setText("*" + Data.State);
      postalLabel.setLabelFor(postalField);
      postalLabel.setText("*" + Data.PostalCode);
      regionLabel.setLabelFor(regionField);
      regionLabel.setText(Data.Region);
      countryLabel.setLabelFor(countryBox);
      countryLabel.setText("*" + Data.Country);
      requiredLabel.setText(Data.Required);

      this.add(jobTitleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      this.add(jobTitleField, new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      this.add(phoneLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      this.add(phoneField, new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      this.add(faxLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      this.add(faxField, new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      this.add(addressLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      this.add(addressField, new GridBagConstraints(1, 3, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      this.add(cityLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      this.add(cityField, new GridBagConstraints(1, 4, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      this.add(countryLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      this.add(countryBox, new GridBagConstraints(1, 5, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      // The state box and postal field share row 6. The box takes column 1 and the postal label
      // and field take columns 2 and 3, while every other field spans columns 1 to 3.
      this.add(stateLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      this.add(stateBox, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      this.add(postalLabel, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(2, 22, 2, 2), 0, 0));
      this.add(postalField, new GridBagConstraints(3, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      this.add(regionLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      this.add(regionField, new GridBagConstraints(1, 7, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

      this.add(requiredLabel, new GridBagConstraints(1, 8, 4, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 10, 0, 2), 0,
            0));

      // Countries load before any listener is attached, so filling the box here triggers no
      // updateStates or Next check.
      loadCountries();

      countryBox.addFocusListener(new FocusListener() {
         public void focusGained(FocusEvent e) {
         }

         public void focusLost(FocusEvent e) {
            try {
               Thread.sleep(2);
            }
            catch (Exception ignored) {
            }
         }
      });

      stateBox.addFocusListener(new FocusListener() {
         public void focusGained(FocusEvent e) {
         }

         public void focusLost(FocusEvent e) {
            try {
               Thread.sleep(2);
            }
            catch (Exception ignored) {
            }
         }
      });

      // Changing the country rebuilds the state list first, so the Next check sees the new state
      // box contents.
      countryBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            updateStates();
            updateNextEnabled();
         }
      });

      stateBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            updateNextEnabled();
         }
      });

      // Only the postal field is watched for typing; the other text fields never affect Next.
      postalField.getDocument().addDocumentListener(this);
   }

   public void insertUpdate(DocumentEvent e) {
      updateNextEnabled();
   }

   public void removeUpdate(DocumentEvent e) {
      updateNextEnabled();
   }

   public void changedUpdate(DocumentEvent e) {
      updateNextEnabled();
   }

   public void textChanged(TextEvent e) {
      updateNextEnabled();
   }

   public void onLeave() throws StepException {
      updateNextEnabled();
   }

   /**
    * Fills the form from the registrant each time the page is shown; null values become empty
    * text.
    */
   public void refreshView(WizardContainer wc) {
      setInstructions(Res.dS);
      wc.getDialogParent().setTitle(SanctuaryState.defaultTitle);

      String s = state.getRegistrant().getValue(UserInfo.JOBTITLE);
      jobTitleField.setText(s != null ? s : "");
      s = state.getRegistrant().getValue(UserInfo.PHONE);
      phoneField.setText(s != null ? s : "");
      s = state.getRegistrant().getValue(UserInfo.FAX);
      faxField.setText(s != null ? s : "");
      s = state.getRegistrant().getValue(UserInfo.ADDRESS);
      addressField.setText(s != null ? s : "");
      s = state.getRegistrant().getValue(UserInfo.CITY);
      cityField.setText(s != null ? s : "");
      s = state.getRegistrant().getValue(UserInfo.POSTALCODE);
      postalField.setText(s != null ? s : "");
      s = state.getRegistrant().getValue(UserInfo.REGION);
      regionField.setText(s != null ? s : "");
      s = state.getRegistrant().getValue(UserInfo.COUNTRY);
      // Country and state are stored as codes, so findKey turns them back into list names; a
      // missing or unknown code selects chooseItem.
      countryBox.setSelectedItem(s != null ? findKey(countryCodes, s) : chooseItem);
      wc.getDialogParent().pack();

      // The state list must be rebuilt for the restored country before the stored state can be
      // selected in it.
      updateStates();
      s = state.getRegistrant().getValue(UserInfo.STATE);
      stateBox.setSelectedItem(s != null ? findKey(stateCodes, s) : chooseItem);

      updateNextEnabled();
   }

   /**
    * State and country go through the maps. The placeholder, or any name with no map entry, is
    * therefore stored as the null that HashMap.get returns.
    */
   private boolean saveFields() {
      state.getRegistrant().setValue(UserInfo.JOBTITLE, jobTitleField.getText());
      state.getRegistrant().setValue(UserInfo.PHONE, phoneField.getText());
      state.getRegistrant().setValue(UserInfo.FAX, faxField.getText());
      state.getRegistrant().setValue(UserInfo.ADDRESS, addressField.getText());
      state.getRegistrant().setValue(UserInfo.CITY, cityField.getText());
      state.getRegistrant().setValue(UserInfo.STATE, (String) stateCodes.get(stateBox.getSelectedItem()));
      state.getRegistrant().setValue(UserInfo.REGION, regionField.getText());
      state.getRegistrant().setValue(UserInfo.POSTALCODE, postalField.getText());
      state.getRegistrant().setValue(UserInfo.COUNTRY, (String) countryCodes.get(countryBox.getSelectedItem()));
      return true;
   }

   public void release() {
      saveFields();
      updateNextEnabled();
   }

   /**
    * Nothing is enabled until a country is chosen. For codes US or CA a real state entry and a
    * non-blank postal code are both needed; for any other code only a non-blank postal code.
    * Example: a country coded neither US nor CA with postal text of two spaces gives false, since
    * trim leaves it empty.
    */
   private void updateNextEnabled() {
      // Until both lists have loaded, the Next button is left as it was.
      if (countriesLoaded && provincesLoaded) {
         String key = (String) countryBox.getSelectedItem();
         boolean bEnabled = false;
         if (!key.equals(chooseItem)) {
            String value = (String) countryCodes.get(key);
            if (value.equals(usValue) || value.equals(caValue)) {
               if (stateBox.getItemCount() > 0 && !stateBox.getSelectedItem().equals(chooseItem)
                     && !postalField.getText().trim().equals("")) {
                  bEnabled = true;
               }
            }
            else {
               bEnabled = !(postalField.getText().trim().equals(""));
            }
         }

         this.controller.setNextEnabled(bEnabled);
      }
   }

   public void dispose() {
      if (state != null) {
         state = null;
         removeAll();
      }
   }

   /**
    * Appends chooseItem, then one entry per line of the list file for the given key; the caller
    * empties stateBox beforehand. stateCodes is only added to, so entries from an earlier country
    * stay in it.
    */
   private void loadStates(String country) {
      if (!countriesLoaded)
         return;

      File list = state.getListFile(country);
      BufferedReader in = null;
      try {
         in = new BufferedReader(new FileReader(list));
         // Set as soon as the file opens. A later read failure resets it in the catch, appends
         // Data.NA after whatever was read and disables the box.
         provincesLoaded = true;
         String line;
         int equals;
         String prov;
         String code;

         String item = chooseItem;
         stateBox.addItem(item);

         while ((line = in.readLine()) != null) {
            if ((equals = line.indexOf('=')) != -1) {
               prov = line.substring(0, equals);
               code = line.substring(equals + 1);

               stateBox.addItem(prov);
               stateCodes.put(prov, code);
            }
            else {
               stateBox.addItem(line);
               stateCodes.put(line, line);
            }
         }
      }
      catch (Exception ex) {
         stateBox.addItem(Data.NA);
         stateBox.setEnabled(false);
         provincesLoaded = false;
      }
      finally {
         if (in != null) {
            try {
               in.close();
            }
            catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Same line format as loadStates. On any failure the box is emptied, holds only Data.NA and is
    * disabled, while countriesLoaded stays true if the file had already opened.
    */
   private void loadCountries() {
      File list = state.getListFile(countryKey);
      BufferedReader in = null;
      try {
         in = new BufferedReader(new FileReader(list));
         countriesLoaded = true;
         String line;
         int equals;
         String country;
         String code;

         String item = chooseItem;
         countryBox.addItem(item);

         while ((line = in.readLine()) != null) {
            if ((equals = line.indexOf('=')) != -1) {
               country = line.substring(0, equals);
               code = line.substring(equals + 1);

               countryBox.addItem(country);
               countryCodes.put(country, code);
            }
            else {
               countryBox.addItem(line);
               countryCodes.put(line, line);
            }
         }
      }
      catch (Exception ex) {
         countryBox.removeAllItems();
         countryBox.addItem(Data.NA);
         countryBox.setEnabled(false);
      }
      finally {
         if (in != null) {
            try {
               in.close();
            }
            catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Rebuilds the state box for the selected country and switches between state box and region
    * field. The placeholder disables both, US or CA enables the box and loads its list, and any
    * other country enables only the region field.
    */
   private void updateStates() {
      // Without a country list there is nothing to look up, so the state box is marked not
      // available and disabled.
      if (!countriesLoaded) {
         stateBox.removeAllItems();
         stateBox.addItem(Data.NA);
         stateBox.setEnabled(false);
         provincesLoaded = false;
         return;
      }

      String country = (String) countryBox.getSelectedItem();
      stateBox.removeAllItems();
      String key = (String) countryCodes.get(country);
      // The placeholder is checked before the code is used, since chooseItem has no entry in
      // countryCodes.
      if (country.equals(chooseItem)) {
         setRegionEnabled(false, false);
      }
      else if (key.equals(usValue)) {
         setRegionEnabled(true, false);
         loadStates(usCode);
      }
      else if (key.equals(caValue)) {
         setRegionEnabled(true, false);
         loadStates(caCode);
      }
      else {
         setRegionEnabled(false, true);
         provincesLoaded = true;
      }
   }

   /**
    * Disabling the region field also clears it, so text typed for one country is not saved after
    * switching to a country that uses states.
    */
   private void setRegionEnabled(boolean prov, boolean region) {
      stateBox.setEnabled(prov);
      stateLabel.setEnabled(prov);
      regionField.setEnabled(region);
      regionLabel.setEnabled(region);
      if (!region)
         regionField.setText("");
   }

   /**
    * Reverse lookup by a linear scan over the map; returns the first key whose value equals
    * contains, or chooseItem when nothing matches. With duplicate codes, the name returned depends
    * on HashMap iteration order.
    */
   private String findKey(HashMap hm, String contains) {
      if (hm == null || contains == null)
         return chooseItem;

      Iterator i = hm.keySet().iterator();
      while (i.hasNext()) {
         String key = (String) i.next();
         String value = (String) hm.get(key);
         if (value.equals(contains))
            return key;
      }

      return chooseItem;
   }
}
