package com.borland.sanctuary.lm.wizard;

import static com.borland.sanctuary.lm.wizard.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.sanctuary.c4.SerialNumber;
import com.borland.sanctuary.lm.mgr.SlipManager;
import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.WizardDialog;
import com.borland.sanctuary.srs.v6.client.RegistrationClient;
import com.borland.sanctuary.srs.v6.common.RegistrationCodec;

import standin.RegistrationServer;

/** The registration wizard as SlipManager.launchWizard builds it, driven through its buttons. */
class SanctuaryWizardTest {
    static final String NEXT = "Next >";

    @TempDir
    File dir;
    SlipManager store;
    SanctuaryWizard wizard;
    WizardDialog dialog;

    @BeforeEach
    void openStore() throws Exception {
        assumeDisplay();
        File data = new File(dir, "data");
        data.mkdirs();
        store = new SlipManager(data, dir, dir, 1);
        store.load();
    }

    @AfterEach
    void close() {
        if (dialog != null)
            onEdt(dialog::dispose);
    }

    void open(boolean newUser, SerialNumber[] serials) {
        onEdt(() -> {
            wizard = serials == null ? new SanctuaryWizard(store, 1, -1, newUser) : new SanctuaryWizard(store, 1, -1, newUser, serials);
            dialog = new WizardDialog(null, wizard);
        });
    }

    PageContainer page() {
        return find(dialog.getContentPane(), PageContainer.class, null);
    }

    /** Presses Next on a page whose check shows a message; returns the message. */
    String nextRefused() {
        JOptionPane pane = startModal(() -> find(dialog, javax.swing.JButton.class, NEXT).doClick());
        String message = String.valueOf(pane.getMessage());
        answer(pane, JOptionPane.OK_OPTION);
        return message;
    }

    /** Opens the wizard behind the serial check, at the registration mode choice. */
    void openAtModeChoice() {
        SerialNumber serial = new SerialNumber() {
            public int getHostMask() { return 0; }
            public boolean isPreAssigned() { return false; }
            public String getSerial() { return "ABCD-EFGHJK-MNPQRS-TUVW"; }
            public String getValue() { return "ABC-DEF"; }
        };
        open(true, new SerialNumber[] { serial });
        assertInstanceOf(ModeSelectPage.class, page());
    }

    /** Chooses the member option and signs in as a member. */
    void signIn() {
        click(dialog, Res.firstChoiceText);
        click(dialog, NEXT);
        UserIdentityPanel identity = (UserIdentityPanel) page();
        onEdt(() -> {
            find(identity, JTextField.class, null).setText("tester");
            find(identity, JPasswordField.class, null).setText("secret");
        });
        click(dialog, NEXT);
    }

    @Test
    void serialWithABadCheckIsRefusedWithItsMessage() {
        open(false, null);
        assertInstanceOf(ChoicePage.class, page());
        click(dialog, Res.aF);
        click(dialog, NEXT);
        SerialNumberPage serialPage = (SerialNumberPage) page();
        JTextField serialField = find(serialPage, JTextField.class, null);
        onEdt(() -> serialField.setText("ABCDEFGHJKMNPQRSTUVW"));
        onEdt(() -> ((JTextField) serialField.getParent().getComponent(3)).setText("ABCDEF"));
        onEdt(() -> { });
        assertEquals("ABCD-EFGHJK-MNPQRS-TUVW", serialField.getText());
        assertEquals(Res.answerFailedMessage, nextRefused());
        assertSame(serialPage, page());
        assertEquals(0, store.getSerialSet().length);
    }

    @Test
    void unsignedLicenceFileIsRefused() throws Exception {
        File slip = new File(dir, "reg1.slip");
        FileWriter w = new FileWriter(slip);
        w.write("not a signed slip");
        w.close();
        open(false, null);
        click(dialog, Res.d4);
        click(dialog, NEXT);
        ImportPage importPage = (ImportPage) page();
        onEdt(() -> find(importPage, JTextField.class, null).setText(slip.getPath()));
        assertTrue(nextRefused().startsWith(Res.importFailed));
        assertSame(importPage, page());
    }

    @Test
    void webRegistrationShowsTheAddressAndTheRegistrationKey() {
        openAtModeChoice();
        click(dialog, Res.thirdModeText);
        click(dialog, NEXT);
        assertInstanceOf(AbortPage.class, page());
        String text = textArea(page()).getText();
        assertTrue(text.contains("http://registration.example"), text);
        assertTrue(text.contains(Res.webPageInstructions2 + store.getSessionId()), text);
    }

    @Test
    void phoneRegistrationShowsThePhoneList() {
        openAtModeChoice();
        click(dialog, Res.fourthModeText);
        click(dialog, NEXT);
        assertInstanceOf(PhoneListPage.class, page());
        assertEquals(Res.phoneListPrompt, find(page(), JComboBox.class, null).getItemAt(0));
        click(dialog, NEXT);
        assertInstanceOf(ExitPage.class, page());
        click(dialog, "Finish");
        assertFalse(dialog.isDisplayable());
        assertFalse(wizard.result);
    }

    @Test
    void emailRegistrationShowsTheEncodedRequest() {
        openAtModeChoice();
        click(dialog, Res.secondModeText);
        click(dialog, NEXT);
        assertInstanceOf(OptionChoicePage.class, page());
        signIn();
        assertInstanceOf(StepPanel.class, page());
        assertTrue(textArea(page()).getText().contains("ABCD-EFGHJK-MNPQRS-TUVW"));
        click(dialog, NEXT);
        assertInstanceOf(CopyTextPanel.class, page());
        String request = RegistrationCodec.decode(textArea(page()).getText().replaceAll("\\s", ""));
        assertTrue(request.contains("serialnumber(0)=ABCD-EFGHJK-MNPQRS-TUVW\nserialkey(0)=ABC-DEF\n"), request);
        assertTrue(request.contains("username=tester\n"), request);
        click(dialog, NEXT);
        assertInstanceOf(ExitPage.class, page());
    }

    @Test
    void directRegistrationShowsTheServersRefusalWithRetry() throws Exception {
        RegistrationServer server = new RegistrationServer(0);
        try {
            openAtModeChoice();
            click(dialog, Res.firstModeText);
            click(dialog, NEXT);
            signIn();
            // the stand-in is reached only through the proxy entered here
            ProxyPage proxyPage = (ProxyPage) page();
            click(dialog, Res.useProxyText);
            onEdt(() -> {
                field(proxyPage, "hostField", JTextField.class).setText("127.0.0.1");
                field(proxyPage, "portField", JTextField.class).setText(String.valueOf(server.getPort()));
            });
            click(dialog, NEXT);
            assertInstanceOf(TextViewPage.class, page());
            assertTrue(textArea(page()).getText().contains("127.0.0.1"), textArea(page()).getText());
            click(dialog, NEXT);
            assertInstanceOf(ConnectingPage.class, page());
            // the page's own thread enables Next, then finishes its result line: wait for the end of the run
            java.awt.Component result = field(page(), "resultLabel", java.awt.Component.class);
            for (int i = 0; i < 200 && !result.isEnabled(); i++)
                sleep(100);
            sleep(300);
            assertEquals(1, server.requests.size());
            assertEquals("ABCD-EFGHJK-MNPQRS-TUVW", ((java.util.Properties) server.requests.get(0)).getProperty("serialnumber(0)"));
            click(dialog, NEXT);
            assertInstanceOf(ErrorPage.class, page());
            assertTrue(textArea(page()).getText().contains(RegistrationClient.getErrorMessageById(11)), textArea(page()).getText());
            click(dialog, Res.retryText);
            click(dialog, NEXT);
            assertInstanceOf(ModeSelectPage.class, page());
        } finally {
            // RegistrationClient sets the proxy as system properties
            for (String name : new String[] { "proxySet", "proxyHost", "proxyPort", "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" })
                System.clearProperty(name);
            server.stop();
        }
    }

    @Test
    void newAccountRegistrationUsesTheCountryAndStateLists() {
        openAtModeChoice();
        click(dialog, Res.secondModeText);
        click(dialog, NEXT);
        click(dialog, Res.secondChoiceText);
        click(dialog, NEXT);
        NameEntryPage names = (NameEntryPage) page();
        onEdt(() -> {
            field(names, "firstNameField", JTextField.class).setText("Ann");
            field(names, "lastNameField", JTextField.class).setText("Lee");
        });
        click(dialog, NEXT);
        AccountInfoPage account = (AccountInfoPage) page();
        onEdt(() -> {
            field(account, "userIdField", JTextField.class).setText("annlee");
            field(account, "emailField", JTextField.class).setText("ann@lee.org");
            field(account, "passwordField", JTextField.class).setText("secret");
            field(account, "confirmField", JTextField.class).setText("secret");
        });
        click(dialog, NEXT);
        AddressPage address = (AddressPage) page();
        JComboBox countries = field(address, "countryBox", JComboBox.class);
        JComboBox states = field(address, "stateBox", JComboBox.class);
        onEdt(() -> countries.setSelectedItem("United States"));
        assertEquals("Alabama", states.getItemAt(1));
        onEdt(() -> {
            states.setSelectedItem("Texas");
            field(address, "postalField", JTextField.class).setText("75001");
        });
        click(dialog, NEXT);
        assertInstanceOf(ContactPreferencesPage.class, page());
        click(dialog, NEXT);
        assertInstanceOf(StepPanel.class, page());
        String report = textArea(page()).getText();
        assertTrue(report.contains("Ann") && report.contains("Lee"), report);
    }

    @Test
    void registerLaterIsOfferedOnlyWhileAnEvaluationRuns() throws Exception {
        open(false, null);
        assertNull(find(dialog, javax.swing.JRadioButton.class, Res.a5));
        onEdt(dialog::dispose);
        InfoEditorTest.stored(store, "1", "2", null);
        open(false, null);
        click(dialog, Res.a5);
        click(dialog, NEXT);
        assertInstanceOf(CompletionPage.class, page());
        click(dialog, "Finish");
        assertFalse(dialog.isDisplayable());
    }

    @Test
    void cancelClosesTheWizard() {
        open(false, null);
        click(dialog, "Cancel");
        assertFalse(dialog.isDisplayable());
    }
}
