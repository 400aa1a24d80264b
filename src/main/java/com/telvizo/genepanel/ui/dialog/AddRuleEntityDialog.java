/*
 * Shows a modal-style Swing form for creating a new rule entry or editing an existing one inside a
 * RuleSet, for one of three rule kinds: variant auto-suppress, CNV auto-suppress or
 * re-categorization. loadData must be called first: it reads the rule set, the entry to edit and
 * the rule kind from a commons-chain Context, builds the form for that kind, and in edit mode
 * copies the entry's values into the fields. addRuleAction reads the fields, validates them
 * through RuleSetUtil, lets the user override reference or alternate allele errors, then either
 * adds a new entry with an ADD_RULE audit or mutates the edited entry in place with an UPDATE_RULE
 * audit. For non-CNV kinds the stop coordinate is never typed; listeners keep it derived from
 * start and reference length.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.cgh.application.framework.TabPanel;
import com.telvizo.cgh.ui.components.NumericTextField;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.AuditTrailEntry;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.entities.RuleSet.RuleSetVariantType;
import com.telvizo.genepanel.util.RuleSetUtil;
import com.telvizo.genepanel.utility.ChromosomeUtil;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ActionMap;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.Task;

/**
 * Dialog used to add or update rule entries (variant auto-suppress, CNV
 * auto-suppress and re-categorization rules).
 */
public class AddRuleEntityDialog extends GPRDialog
{
    /**
     * Static and mutable, so the width chosen by setInputPanel for one dialog is shared by every
     * instance; it must be set before createInputDataPanel reads it.
     */
    private static int HEIGHT_INPUT_FIELD = 25;
    private static int WIDTH_INPUT_FIELD = 150;
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    private GPRButton addButton;
    private GPRButton resetButton;
    private GPRButton cancelButton;
    /**
     * Created in createInputDataPanel and replaced there by a CNV-type combo for CNV rules; the
     * null initial value is why initListeners checks it before adding a listener.
     */
    private JComboBox<String> typeCombo = null;
    private JComboBox<String> oldCategoryCombo = null;
    private JComboBox<String> newCategoryCombo = null;
    private JComboBox<String> chromosomeCombo;
    private NumericTextField startTextField;
    private NumericTextField stopTextField;
    private JTextField altAlleleTextField;
    private JTextField refAlleleTextField;
    private GPRLabel stopLabel;
    private GPRLabel startLabel;
    /**
     * Category names from PipelineUtil, loaded in loadData and used only to fill the two category
     * combos.
     */
    private String[] categories;
    private GPRLabel stopColonLabel;
    /**
     * The rule set read from the context; new entries and every audit record are added to it.
     */
    private RuleSet ruleSet;
    /**
     * The entry being edited, taken from the context; null means the dialog is in add mode, which
     * changes the title, button text, reset behaviour and whether addRuleAction inserts or
     * updates.
     */
    private RuleEntry ruleEntry;
    /**
     * Snapshot of the edited entry's values taken before any change, so the UPDATE_RULE audit can
     * record the previous state; it stays null in add mode.
     */
    private RuleEntry oldRuleEntry;
    /**
     * Chooses the form layout and the save branch; when the context supplies none it becomes
     * VARIANT_AUTOSUPPRESS in setInputPanel.
     */
    private RuleSetVariantType ruleType;
    private Container contentPane;
    private Component inputPanel;
    private Context context;
    /**
     * Read from the context and passed to RuleSetUtil.isValidEntry for coordinate validation.
     */
    private String genomeBuild;

    public Context getContext()
    {
        return context;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public boolean loadData(Context context)
    {
        // The context is kept because the cancel listener and addRuleAction later read IS_DIRTY
        // and ENTITY_TABLE from it.
        this.context = context;
        this.genomeBuild = (String) context.get("GENOME_BUILD");
        this.categories = PipelineUtil.getCategoryNames();
        this.ruleSet = (RuleSet) context.get("CURRENT_RULE_SET");
        this.ruleEntry = (RuleEntry) context.get("ruleEntry");
        this.ruleType = (RuleSetVariantType) context.get("ruleType");
        // init must run before the next two calls because it creates the combos and text fields
        // they fill.
        init();
        setCategoryCombo();
        // Edit mode: retitle the dialog and button, then load the entry's stored values into the
        // fields.
        if (ruleEntry != null)
        {
            this.setTitle(Messages.getMessage(152277));
            this.addButton.setText(Messages.getMessage(152278));
            setValuesToDialog();
        }
        // Always reports success; no key in the context is checked for presence.
        return true;
    }

    private void setValuesToDialog()
    {
        // Each branch only uses ruleEntry when it matches the dialog's rule kind; otherwise a
        // fresh empty entry of the right action is shown and oldRuleEntry stays unset.
        switch (ruleType)
        {
        case VARIANT_AUTOSUPPRESS:
            RuleEntry entry = new RuleEntry(ActionName.SUPPRESS.getActionName());
            if (ruleEntry.isAutoSuppressRule())
            {
                entry = ruleEntry;
                // The snapshot is filled by RuleSetUtil.convertIntoRuleEntry before any field
                // edits, since the same object is later changed in place by addRuleAction.
                oldRuleEntry = new RuleEntry(ActionName.SUPPRESS.getActionName());
                RuleSetUtil.convertIntoRuleEntry(entry, oldRuleEntry);
            }
            chromosomeCombo.setSelectedItem(entry.getChr());
            startTextField.setText(entry.getStart() + 1 + ""); // we have to increment inorder
                                                            // to display the right
                                                            // coordinates
            refAlleleTextField.setText(entry.getRef());
            altAlleleTextField.setText(entry.getAllele());
            typeCombo.setSelectedItem(entry.getType());
            break;
        case CNV_AUTOSUPPRESS:
            entry = new RuleEntry(ActionName.SUPPRESS.getActionName());
            if (ruleEntry.isAutoSuppressRule())
            {
                entry = ruleEntry;
                oldRuleEntry = new RuleEntry(ActionName.SUPPRESS.getActionName());
                RuleSetUtil.convertIntoRuleEntry(entry, oldRuleEntry);
            }
            // CNV coordinates are shown exactly as stored, without the one-position shift used for
            // the variant kinds.
            chromosomeCombo.setSelectedItem(entry.getChr());
            startTextField.setText(entry.getStart() + "");
            stopTextField.setText(entry.getStop() + "");
            typeCombo.setSelectedItem(entry.getType());
            break;
        case RECATEGORIZATION:
            entry = new RuleEntry(ActionName.RECATEGORIZATON.getActionName());
            if (ruleEntry.isReCategorizationRule())
            {
                entry = ruleEntry;
                oldRuleEntry = new RuleEntry(ActionName.RECATEGORIZATON.getActionName());
                RuleSetUtil.convertIntoRuleEntry(entry, oldRuleEntry);
                // Old and new category values are copied onto the snapshot explicitly so the audit
                // shows the category change as well.
                oldRuleEntry.setOldValue(entry.getOldValue());
                oldRuleEntry.setNewValue(entry.getNewValue());
            }
            chromosomeCombo.setSelectedItem(entry.getChr());
            startTextField.setText(entry.getStart() + 1 + ""); // we have to increment inorder
                                                            // to display the right
                                                            // coordinates
            refAlleleTextField.setText(entry.getRef());
            altAlleleTextField.setText(entry.getAllele());
            oldCategoryCombo.setSelectedItem(entry.getOldValue());
            newCategoryCombo.setSelectedItem(entry.getNewValue());
            break;
        default:
            break;
        }
        // The stop field is not on the form for variant kinds, so it is recomputed from the
        // freshly shown start, reference and type.
        if (ruleType != RuleSetVariantType.CNV_AUTOSUPPRESS)
        {
            setStopValueFromStartAndRef();
        }
    }

    private void setInputPanel()
    {
        if (ruleType == null)
        {
            ruleType = RuleSetVariantType.VARIANT_AUTOSUPPRESS;
        }
        // Re-categorization forms get wider fields and a wider window, presumably to fit category
        // names in the combos.
        if (ruleType == RuleSetVariantType.RECATEGORIZATION)
        {
            WIDTH_INPUT_FIELD = 200;
            this.setSize(new Dimension(400, 300));
        }
        else
        {
            WIDTH_INPUT_FIELD = 150;
            this.setSize(new Dimension(350, 300));
        }
        // Must come after the width is set, because every field in the panel takes
        // WIDTH_INPUT_FIELD as its preferred width.
        inputPanel = createInputDataPanel();
    }

    private void setStopValueFromStartAndRef()
    {
        // Derives the stop coordinate as start plus span. Example: start 100, type other than SNP,
        // reference "ACG" gives span 3 and stop 103; with the SNP type the span is 1, giving 101.
        String type = String.valueOf(typeCombo.getSelectedItem());
        String startText = startTextField.getText().trim();
        // With no start typed there is nothing to derive from, and the stop field is left as it
        // was.
        if (startText.length() < 1)
        {
            return;
        }
        int start = Integer.parseInt(startText);
        int span = 1;
        // The SNP type is matched by both its localized label and the literal "SNP", so an entry
        // whose stored type is the plain code still counts as SNP.
        if (type.equals(Messages.getMessage(152083)) || type.equals("SNP"))
        {
            span = 1;
        }
        else
        {
            // An empty reference gives a span of zero, so the stop then equals the start.
            span = refAlleleTextField.getText().length();
        }
        stopTextField.setText(String.valueOf(start + span));
    }

    /**
     * Bound to addButton by name through the application framework's ActionMap in init. It always
     * returns null, so no background Task runs and all work happens on the calling thread.
     */
    @Action
    public Task<?, ?> addRuleAction()
    {
        String chromosome = String.valueOf(chromosomeCombo.getSelectedItem());
        String startText = startTextField.getText();
        String stopText = stopTextField.getText();
        String altAllele = altAlleleTextField.getText();
        String refAllele = refAlleleTextField.getText();
        // For re-categorization the type combo is not on the form but still exists, so its default
        // first entry is read here.
        String type = String.valueOf(typeCombo.getSelectedItem());
        String oldCategory = (String) oldCategoryCombo.getSelectedItem();
        String newCategory = (String) newCategoryCombo.getSelectedItem();
        // for Deletion, the coordinates are validated one position lower
        String start = startText;
        String stop = stopText;
        // Only the copies sent for validation are shifted; for example, a deletion typed with
        // start 100 and stop 103 is validated as 99 and 102, while the entry itself is built from
        // the unshifted fields.
        if (type.equalsIgnoreCase("Deletion") || type.equals(Messages.getMessage(152085)))
        {
            start = startText.isEmpty() ? startText : String.valueOf(Long.valueOf(startText).longValue() - 1);
            stop = stopText.isEmpty() ? stopText : String.valueOf(Long.valueOf(stopText).longValue() - 1);
        }
        // This entry is only a probe for validation; the entry actually stored is built later in
        // the second switch.
        RuleEntry newRuleEntry = null;
        // start validating data for different rule type
        switch (ruleType)
        {
        case VARIANT_AUTOSUPPRESS:
        case CNV_AUTOSUPPRESS:
            newRuleEntry = new RuleEntry(ActionName.SUPPRESS.getActionName());
            break;
        case RECATEGORIZATION:
            newRuleEntry = new RuleEntry(ActionName.RECATEGORIZATON.getActionName());
            newRuleEntry.setOldValue(oldCategory);
            newRuleEntry.setNewValue(newCategory);
            break;
        default:
            break;
        }
        // An empty start is left unset on the probe rather than parsed, so the validator can
        // report the missing value itself.
        if (!startTextField.getText().isEmpty())
        {
            newRuleEntry.setStart(startTextField.getNumber());
        }
        newRuleEntry.setRef(refAllele);
        newRuleEntry.setAllele(altAllele);
        newRuleEntry.setChr(chromosome);
        newRuleEntry.setType(type);
        // The -1L argument and the genome build are passed through unchanged; errors are reported
        // back through the probe's annotations and error text.
        boolean validRuleEntry = RuleSetUtil.isValidEntry(newRuleEntry, start, stop, ruleType, -1L, genomeBuild);
        int proceedAdd = 0;
        if (!validRuleEntry)
        {
            // Annotation values are turned into strings before parsing, so a missing flag reads as
            // "null" and counts as false.
            boolean isRefError = Boolean.valueOf(String.valueOf(newRuleEntry.getAnnotations().get("IS_REF_ERROR_ENTRY")));
            boolean isAltError = Boolean.valueOf(String.valueOf(newRuleEntry.getAnnotations().get("IS_ALT_ERROR_ENTRY")));
            // check whether the error is reference error so that we can show in a different way
            if (isRefError)
            {
                if (JOptionPane.showConfirmDialog(null, newRuleEntry.getErrorIfAny() + "\n" + Messages.getMessage(152371), Messages.getMessage(152275), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    proceedAdd = 1;
                }
            }
            else if (isAltError)
            {
                if (JOptionPane.showConfirmDialog(null, newRuleEntry.getErrorIfAny() + "\n" + Messages.getMessage(152431), Messages.getMessage(152275), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    proceedAdd = 1;
                }
            }
            else if (newRuleEntry.getErrorIfAny().length() >= 1)
            {
                JOptionPane.showMessageDialog(null, newRuleEntry.getErrorIfAny(), Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
                proceedAdd = 0;
            }
        }
        // Stops here when validation failed and the user did not override; the dialog stays open
        // so the input can be corrected.
        if (!validRuleEntry && proceedAdd == 0)
        {
            return null;
        }
        // Defaults to 1, so an edit that reaches the end keeps this unless the entry's rule state
        // says otherwise.
        int status = 1;
        switch (ruleType)
        {
        case VARIANT_AUTOSUPPRESS:
            RuleEntry entry = new RuleEntry(ActionName.SUPPRESS.getActionName());
            // In edit mode the existing entry object is reused and changed in place, so it needs
            // no re-insertion into the rule set.
            if (this.ruleEntry != null && this.ruleEntry.isAutoSuppressRule())
            {
                entry = this.ruleEntry;
            }
            entry.setChr(String.valueOf(chromosomeCombo.getSelectedItem()));
            // The displayed start is 1-based and the stored start is one lower; typing 100 stores
            // 99, matching the +1 applied when the form is filled.
            entry.setStart(startTextField.getNumber().intValue() - 1);
            entry.setRef(refAlleleTextField.getText());
            entry.setAllele(altAlleleTextField.getText());
            entry.setType(String.valueOf(typeCombo.getSelectedItem()));
            entry.setSuppressd(true);
            // Only in add mode is an audit record written and the entry inserted, with the
            // collection's return value used as the status.
            if (this.ruleEntry == null)
            {
                AuditTrailEntry newAuditTrail = new AuditTrailEntry(ruleSet.getRuleSetID(), "ADD_RULE", "Variant AutoSuppress " + entry.toString(), "");
                ruleSet.getRuleSetAudit().addAudit(newAuditTrail);
                status = ruleSet.getVariantAutoSuppress().addAutoSuppressVariant(entry);
            }
            break;
        case CNV_AUTOSUPPRESS:
            entry = new RuleEntry(ActionName.SUPPRESS.getActionName());
            if (this.ruleEntry != null && this.ruleEntry.isAutoSuppressRule())
            {
                entry = this.ruleEntry;
            }
            entry.setChr(String.valueOf(chromosomeCombo.getSelectedItem()));
            // CNV start and stop are stored as typed, with no shift.
            entry.setStart(startTextField.getNumber());
            entry.setStop(stopTextField.getNumber());
            entry.setType(String.valueOf(typeCombo.getSelectedItem()));
            entry.setSuppressd(true);
            if (this.ruleEntry == null)
            {
                AuditTrailEntry newAuditTrail = new AuditTrailEntry(ruleSet.getRuleSetID(), "ADD_RULE", "CNV AutoSuppress " + entry.toString(), "");
                ruleSet.getRuleSetAudit().addAudit(newAuditTrail);
                status = ruleSet.getCnvAutoSuppress().addAutoSuppressVariant(entry);
            }
            break;
        case RECATEGORIZATION:
            entry = new RuleEntry(ActionName.RECATEGORIZATON.getActionName());
            if (this.ruleEntry != null && this.ruleEntry.isReCategorizationRule())
            {
                entry = this.ruleEntry;
            }
            entry.setChr(String.valueOf(chromosomeCombo.getSelectedItem()));
            // Parsed straight from the text here, so an empty start field would fail at this
            // point.
            entry.setStart(Integer.valueOf(startTextField.getText()) - 1);
            entry.setRef(refAlleleTextField.getText());
            entry.setAllele(altAlleleTextField.getText());
            entry.setOldValue(String.valueOf(oldCategoryCombo.getSelectedItem()));
            entry.setNewValue(String.valueOf(newCategoryCombo.getSelectedItem()));
            if (this.ruleEntry == null)
            {
                AuditTrailEntry newAuditTrail = new AuditTrailEntry(ruleSet.getRuleSetID(), "ADD_RULE", "Re Categorization " + entry.toString(), "");
                ruleSet.getRuleSetAudit().addAudit(newAuditTrail);
                status = ruleSet.getReCategorizationRule().addReCategorizationVariant(ActionName.RECATEGORIZATON.getActionName(), entry);
            }
            break;
        default:
            break;
        }
        // Edit mode: the entry's rule state is folded to 0 or 1, written back, and an UPDATE_RULE
        // audit records the new text alongside a label plus the snapshot taken before editing.
        if (this.ruleEntry != null)
        {
            status = this.ruleEntry.getRuleState();
            if (status != 1)
            {
                status = 0;
            }
            String ruleTypeLabel = "";
            if (this.ruleEntry.isReCategorizationRule())
            {
                ruleTypeLabel = Messages.getMessage("Recategorization") + " rule " + Messages.getMessage(150521) + " ";
            }
            else if (this.ruleEntry.isCNVEntry())
            {
                ruleTypeLabel = Messages.getMessage("CNVAutoSuppress") + " rule " + Messages.getMessage(150521) + " ";
            }
            else
            {
                ruleTypeLabel = Messages.getMessage("VariantAutoSuppress") + " rule " + Messages.getMessage(150521) + " ";
            }
            this.ruleEntry.setRuleState(status);
            // oldRuleEntry is set only when setValuesToDialog found an entry of the matching kind.
            AuditTrailEntry newAuditTrail = new AuditTrailEntry(ruleSet.getRuleSetID(), "UPDATE_RULE", this.ruleEntry.toString(), ruleTypeLabel + oldRuleEntry.toString());
            ruleSet.getRuleSetAudit().addAudit(newAuditTrail);
        }
        // refresh the entity table.
        Object entityTable = this.getContext().get("ENTITY_TABLE");
        if (entityTable != null && entityTable instanceof TabPanel)
        {
            ((TabPanel) entityTable).refresh();
        }
        String message = Messages.getMessage(152318);
        // Message 152319 is used for any edit or a zero status, and 152318 for a successful add.
        if (status == 0 || this.ruleEntry != null)
        {
            message = Messages.getMessage(152319);
        }
        JOptionPane.showMessageDialog(this, message, "Rule Status", JOptionPane.INFORMATION_MESSAGE);
        // The dialog closes after the status message is dismissed, so every save path ends here.
        this.dispose();
        return null;
    }

    /**
     * Standard constructor.
     */
    public AddRuleEntityDialog()
    {
    }

    /**
     * Initialize method for GUI.
     */
    public void init()
    {
        // Builds the window; loadData must have stored ruleType and the context first, since
        // setInputPanel and the listeners depend on them.
        this.setResizable(false);
        this.setTitle(Messages.getMessage(152275));
        ApplicationContext context = Application.getInstance().getContext();
        // The ActionMap holds an entry for each @Action method of this object, looked up by method
        // name.
        ActionMap actionMap = context.getActionMap(this);
        addButton = new GPRButton(Messages.getMessage(152276));
        addButton.setAction(actionMap.get("addRuleAction"));
        // Setting an Action replaces the button's text with the action's own properties, so the
        // label is applied again afterwards.
        addButton.setText(Messages.getMessage(152276));
        cancelButton = new GPRButton(Messages.getMessage(152071));
        resetButton = new GPRButton(Messages.getMessage(152070));
        contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        // Builds the input panel for the current rule kind before it is placed in the first grid
        // row.
        setInputPanel();
        contentPane.add(inputPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(20, 25, 2, 5), 0, 0));
        contentPane.add(createButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 2, 2, 0), 0, 0));
        this.setResizable(false);
        this.setLocationRelativeTo(GenePanelUtility.getDialogOwnerFrame("mainFrame"));
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Closing the window goes through the cancel button so the same dirty-flag handling runs
        // as for Cancel.
        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                cancelButton.doClick();
            }
        });
        // Listeners are attached last because they refer to the fields created by setInputPanel.
        initListeners();
    }

    private JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(addButton);
        buttonPanel.add(resetButton);
        buttonPanel.add(cancelButton);
        return buttonPanel;
    }

    /**
     * Rows are laid out with a running gridY in three columns: label, colon, field. Which rows
     * appear depends on ruleType; fields that are not shown are still created, since other methods
     * read or write them.
     */
    private JPanel createInputDataPanel()
    {
        JPanel inputDataPanel = new JPanel(new GridBagLayout());
        typeCombo = new JComboBox<String>(getVariantType());
        oldCategoryCombo = new JComboBox<String>();
        // One renderer instance serves both category combos.
        CategoryComboTooltipRenderer renderer = new CategoryComboTooltipRenderer();
        oldCategoryCombo.setRenderer(renderer);
        newCategoryCombo = new JComboBox<String>();
        newCategoryCombo.setRenderer(renderer);
        refAlleleTextField = new JTextField();
        altAlleleTextField = new JTextField();
        int gridY = 0;
        GPRLabel label = new GPRLabel(Messages.applyPattern(152272, new Object[] { Messages.getMessage(152061) }));
        label.setPreferredSize(new Dimension(100, 18));
        inputDataPanel.add(label, new GridBagConstraints(0, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        inputDataPanel.add(new GPRLabel(":"), new GridBagConstraints(1, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        chromosomeCombo = new JComboBox<String>(ChromosomeUtil.getChrNames());
        chromosomeCombo.setPreferredSize(new Dimension(WIDTH_INPUT_FIELD, HEIGHT_INPUT_FIELD));
        inputDataPanel.add(chromosomeCombo, new GridBagConstraints(2, gridY++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        startLabel = new GPRLabel(Messages.applyPattern(152272, new Object[] { Messages.getMessage(152109) }));
        // CNV rules use a different label for the start row.
        if (ruleType.equals(RuleSetVariantType.CNV_AUTOSUPPRESS))
        {
            startLabel.setText(Messages.applyPattern(152272, new Object[] { Messages.getMessage(152062) }));
        }
        startLabel.setPreferredSize(new Dimension(100, 18));
        inputDataPanel.add(startLabel, new GridBagConstraints(0, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        inputDataPanel.add(new GPRLabel(":"), new GridBagConstraints(1, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        startTextField = new NumericTextField(9);
        // The stop field always exists because setStopValueFromStartAndRef writes to it for every
        // kind, but it is only added to the form for CNV rules.
        stopTextField = new NumericTextField(9);
        startTextField.setPreferredSize(new Dimension(WIDTH_INPUT_FIELD, HEIGHT_INPUT_FIELD));
        inputDataPanel.add(startTextField, new GridBagConstraints(2, gridY++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        if (ruleType.equals(RuleSetVariantType.CNV_AUTOSUPPRESS))
        {
            stopLabel = new GPRLabel(Messages.applyPattern(152272, new Object[] { Messages.getMessage(152063) }));
            stopLabel.setPreferredSize(new Dimension(100, 18));
            inputDataPanel.add(stopLabel, new GridBagConstraints(0, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
            stopColonLabel = new GPRLabel(":");
            inputDataPanel.add(stopColonLabel, new GridBagConstraints(1, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
            stopTextField.setPreferredSize(new Dimension(WIDTH_INPUT_FIELD, HEIGHT_INPUT_FIELD));
            inputDataPanel.add(stopTextField, new GridBagConstraints(2, gridY++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        }
        // Reference and alternate allele rows appear for every kind except CNV.
        if (!ruleType.equals(RuleSetVariantType.CNV_AUTOSUPPRESS))
        {
            GPRLabel alleleLabel = new GPRLabel(Messages.applyPattern(152272, new Object[] { Messages.getMessage(152081) }));
            alleleLabel.setPreferredSize(new Dimension(100, 18));
            inputDataPanel.add(alleleLabel, new GridBagConstraints(0, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
            inputDataPanel.add(new GPRLabel(":"), new GridBagConstraints(1, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
            refAlleleTextField.setPreferredSize(new Dimension(WIDTH_INPUT_FIELD, HEIGHT_INPUT_FIELD));
            inputDataPanel.add(refAlleleTextField, new GridBagConstraints(2, gridY++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
            alleleLabel = new GPRLabel(Messages.applyPattern(152272, new Object[] { Messages.getMessage(152080) }));
            alleleLabel.setPreferredSize(new Dimension(100, 18));
            inputDataPanel.add(alleleLabel, new GridBagConstraints(0, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
            inputDataPanel.add(new GPRLabel(":"), new GridBagConstraints(1, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
            altAlleleTextField.setPreferredSize(new Dimension(WIDTH_INPUT_FIELD, HEIGHT_INPUT_FIELD));
            inputDataPanel.add(altAlleleTextField, new GridBagConstraints(2, gridY++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        }
        if (!ruleType.equals(RuleSetVariantType.RECATEGORIZATION))
        {
            inputDataPanel.add(new GPRLabel(Messages.applyPattern(152272, new Object[] { Messages.getMessage(152078) })), new GridBagConstraints(0, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
            inputDataPanel.add(new GPRLabel(":"), new GridBagConstraints(1, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
            if (ruleType.equals(RuleSetVariantType.CNV_AUTOSUPPRESS))
            {
                // For CNV rules the variant-type combo built above is replaced, so typeCombo then
                // holds the CNV types.
                typeCombo = new JComboBox<String>(getCNVType());
            }
            typeCombo.setPreferredSize(new Dimension(WIDTH_INPUT_FIELD, HEIGHT_INPUT_FIELD));
            inputDataPanel.add(typeCombo, new GridBagConstraints(2, gridY++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        }
        else
        {
            // Re-categorization shows the old and new category combos in place of the type combo.
            inputDataPanel.add(new GPRLabel(Messages.getMessage(152273)), new GridBagConstraints(0, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
            inputDataPanel.add(new GPRLabel(":"), new GridBagConstraints(1, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
            oldCategoryCombo.setPreferredSize(new Dimension(WIDTH_INPUT_FIELD, HEIGHT_INPUT_FIELD));
            inputDataPanel.add(oldCategoryCombo, new GridBagConstraints(2, gridY++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
            inputDataPanel.add(new GPRLabel(Messages.applyPattern(152272, new Object[] { Messages.getMessage(152274) })), new GridBagConstraints(0, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
            inputDataPanel.add(new GPRLabel(":"), new GridBagConstraints(1, gridY, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
            newCategoryCombo.setPreferredSize(new Dimension(WIDTH_INPUT_FIELD, HEIGHT_INPUT_FIELD));
            inputDataPanel.add(newCategoryCombo, new GridBagConstraints(2, gridY++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        }
        // The note is placed at fixed row 8, below the most rows any kind uses (six, for
        // re-categorization), and spans all three columns.
        inputDataPanel.add(new GPRLabel("<html> <font color=\"red\">" + Messages.getMessage(152097) + "</font></html>"), new GridBagConstraints(0, 8, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
        return inputDataPanel;
    }

    /**
     * @method_description : This method set category list.
     */
    private void setCategoryCombo()
    {
        // Both combos are rebuilt from scratch, so calling this again does not duplicate items;
        // with no categories the old combo holds only "*" and the new combo is empty.
        if (oldCategoryCombo != null)
        {
            oldCategoryCombo.removeAllItems();
            oldCategoryCombo.addItem("*"); // for old category, '*' is added as an extra row.
            int i = 0;
            while (categories != null && i < categories.length)
            {
                oldCategoryCombo.addItem(categories[i]);
                i++;
            }
            // updateUI reapplies the look-and-feel after the items change.
            oldCategoryCombo.updateUI();
        }
        if (newCategoryCombo != null)
        {
            newCategoryCombo.removeAllItems();
            int i = 0;
            while (categories != null && i < categories.length)
            {
                newCategoryCombo.addItem(categories[i]);
                i++;
            }
            newCategoryCombo.updateUI();
        }
    }

    /**
     * @method_description : This method returns the CNV types.
     * @return
     */
    private String[] getCNVType()
    {
        // The three CNV type labels shown for CNV rules; the first is the default selection.
        return new String[] { Messages.getMessage(152075), Messages.getMessage(152073), Messages.getMessage(152074) };
    }

    /**
     * @method_description : This method returns the default variant types.
     * @return
     */
    private String[] getVariantType()
    {
        // The three variant type labels; the first (152083) is the one setStopValueFromStartAndRef
        // treats as SNP, and the third (152085) is the one addRuleAction treats as a deletion.
        return new String[] { Messages.getMessage(152083), Messages.getMessage(152084), Messages.getMessage(152085) };
    }

    private void initListeners()
    {
        resetButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent actionEvent)
            {
                // In edit mode Reset reloads the stored entry's values and takes a new snapshot;
                // in add mode it clears the fields and selects the first item of each combo.
                if (ruleEntry != null)
                {
                    setValuesToDialog();
                }
                else
                {
                    chromosomeCombo.setSelectedIndex(0);
                    startTextField.setText("");
                    stopTextField.setText("");
                    altAlleleTextField.setText("");
                    refAlleleTextField.setText("");
                    typeCombo.setSelectedIndex(0);
                    oldCategoryCombo.setSelectedIndex(0);
                    newCategoryCombo.setSelectedIndex(0);
                }
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent actionEvent)
            {
                // Reapplies the context's IS_DIRTY flag to the rule book page only when the flag
                // is a Boolean.
                dispose();
                Object isDirty = context.get("IS_DIRTY");
                if (isDirty != null && isDirty instanceof Boolean)
                {
                    RuleSetUtil.setRuleBookPageDirty(Boolean.valueOf(isDirty.toString()), ruleSet);
                }
            }
        });
        if (typeCombo != null)
        {
            // ItemListener fires on both deselection and selection, so the stop value is simply
            // recomputed twice per change.
            typeCombo.addItemListener(new ItemListener()
            {

                public void itemStateChanged(ItemEvent e)
                {
                    if (e.getSource().equals(typeCombo) && ruleType != RuleSetVariantType.CNV_AUTOSUPPRESS)
                    {
                        setStopValueFromStartAndRef();
                    }
                }
            });
        }
        // Recomputing on key release, after the text has changed, keeps the stop field in step
        // with each typed character of the start.
        startTextField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                if (ruleType != RuleSetVariantType.CNV_AUTOSUPPRESS)
                {
                    setStopValueFromStartAndRef();
                }
            }
        });
        // Changes to the reference length change the span, so the stop is recomputed here too.
        refAlleleTextField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                if (ruleType != RuleSetVariantType.CNV_AUTOSUPPRESS)
                {
                    setStopValueFromStartAndRef();
                }
            }
        });
    }

    /**
     * code for testing the dialog.
     * 
     * @param args
     */
    public static void main(String args[])
    {
        // Only builds the dialog: without loadData no form is created, and nothing is shown.
        new AddRuleEntityDialog();
    }

    /**
     * Combo box renderer that shows the selected item's text as tooltip.
     */
    class CategoryComboTooltipRenderer extends BasicComboBoxRenderer
    {
        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 1L;

        /**
         * When a row is selected, its text is also set as the list's tooltip so a name cut off by
         * the combo width can be read on hover; index -1, the combo's closed display area, is
         * skipped.
         */
        @SuppressWarnings("rawtypes")
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                if (-1 < index)
                {
                    list.setToolTipText(value == null ? "" : String.valueOf(value));
                }
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setFont(list.getFont());
            // A null value is shown as an empty string instead of the text "null".
            setText(value == null ? "" : String.valueOf(value));
            return this;
        }
    }
}
