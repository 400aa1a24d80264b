/*
 * A file chooser dialog that picks one .vcf file, starts the VCF rule-entry import as a background
 * command and shows the outcome. loadData stores the caller's context and opens the chooser
 * straight away. Approving a file records its path and fires the importRuleEntryVCF action through
 * a hidden button. Cancelling restores the rule book page's dirty state from the context.
 * importRuleEntryVCF passes the file path and three context values to the command. Its
 * post-command action then refreshes the entity table and picks a dialog based on the failure
 * flag, error text and error count the command left in its context.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.cgh.application.framework.TabPanel;
import com.telvizo.framework.command.CommandContext;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.util.RuleSetUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

public class RuleEntryVCFImportDialog extends GPRFileChooserDialog{

	/**
	 * These message texts are looked up once, when the class loads.
	 */
	private static final String VCF_IMPORTED_WITH_FOLLOWING_ERRORS = Messages.getMessage(152433);
	private static final String VCF_IMPORT_FAILED_DUE_TO_FOLLOWING_ERRORS = Messages.getMessage(152434);
	private static final String VCF_IMPORT_FAILED = Messages.getMessage(152435);

	private static final long serialVersionUID = -5928632346199772823L;
    /**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}
	/**
	 * @param context the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	private String vcfFilePath;
    /**
     * Set by loadData and read both on cancel and inside the import task, so loadData must run
     * before the chooser or the action is used.
     */
    private Context context;
    public RuleEntryVCFImportDialog() {
        super(RuleEntryVCFImportDialog.class.getName());
    }
   
    @Override
	public void createUI() {
    	
    	showFileChooserDialog();
	}
    @Override
    public boolean loadData(Context context_) {
        setContext(context_);
        createUI();
        return true;
    }
    /**
     *  show a filechooser dialog
     */
	 public void showFileChooserDialog() {
		 
    	        final GPRFileChooserDialog fileChooser = this;
    	        fileChooser.setApproveButtonText(Messages.getMessage(150065));
    	        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    	        fileChooser.setMultiSelectionEnabled(false);
    	        fileChooser.setDialogTitle(Messages.getMessage(152316));
    	        // Directories pass the filter so the user can browse into them. Files pass only if
    	        // their name ends in lower-case ".vcf", so "a.VCF" is hidden.
    	        fileChooser.setFileFilter(new FileFilter() {
					@Override
					public String getDescription() {
						return Messages.getMessage(152317);
					}
					
					@Override
					public boolean accept(File f) {
						 if (f.isDirectory()) {
				                return true;
				            }
				            String fileName = f.getName();
				            if (fileName.endsWith(".vcf") ) {
				                return true;
				            } else {
				                return false;
				            }
					}
				});
    	       
    	        int returnVal = fileChooser.showOpenDialog(MainApp.mainFrame);
    	         if(returnVal == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null){
    	        	 vcfFilePath = fileChooser.getSelectedFile().getAbsolutePath();
    	        	 // Fetching the action from the application's action map and clicking a button
    	        	 // bound to it runs importRuleEntryVCF as a framework @Action, so the
    	        	 // framework executes the Task it returns.
    	        	 ActionMap map = Application.getInstance().getContext().getActionMap(this);
					 JButton importButton = new JButton();
					 importButton.setAction(map.get("importRuleEntryVCF"));
					 importButton.doClick();
    	         }
    	         if(returnVal == JFileChooser.CANCEL_OPTION) {
     	        	 // Only a Boolean value is passed on; a missing value or any other type leaves
     	        	 // the dirty state unchanged.
     	        	 Object isDirty = context.get("IS_DIRTY");
     	        	 if(isDirty != null && (isDirty instanceof Boolean))
     	        		 RuleSetUtil.setRuleBookPageDirty(Boolean.valueOf(isDirty.toString()),null);
     	         }
	 }
	 
		@SuppressWarnings("unchecked")
		@Action
		public Task<?,?> importRuleEntryVCF() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("SELECTED_RULE_ENTRY_VCF_FILE", vcfFilePath);
			params.put("CURRENT_RULE_SET", getContext().get("CURRENT_RULE_SET"));
			params.put("isRecategorizationVCF", getContext().get("isRecategorizationVCF"));
			params.put("ENTITY_TABLE", getContext().get("ENTITY_TABLE"));
 	        // These parameter keys are the same names the VCF import worker reads from its
 	        // context, and the worker writes back IMPORT_ERRORS_IF_ANY, NO_OF_ERRORS and Failed,
 	        // which are read below.
 	        final CommandTask task = MostUsedBeans.getCommandManager().getCommandTask("importRuleEntryVCF",params);
			task.setPostCommandAction(new PostCommandAction() {
				
				@Override
				public boolean execute() {
					boolean isDone = task.isDone();
					CommandContext cmdCtx = task.getCommandContext();
					Object errorMsg = cmdCtx.get("IMPORT_ERRORS_IF_ANY");
					System.out.println("done " +  isDone);
					// If the task is not done, nothing is refreshed and no dialog appears.
					if(isDone) {
						Object entityTableObj = RuleEntryVCFImportDialog.this.getContext().get("ENTITY_TABLE");
						if(entityTableObj != null && (entityTableObj instanceof TabPanel)) {
							 ((TabPanel)entityTableObj).refresh(); 
						}
						
						boolean isFailure = Boolean.valueOf(String.valueOf(cmdCtx.get("Failed")));
						// Outcomes: a failure with non-blank text and at least one error lists the
						// errors; a failure without them shows a generic failure message;
						// non-blank text without failure lists the errors under the
						// imported-with-errors title; otherwise a success message is shown.
						if((errorMsg != null && !String.valueOf(errorMsg).trim().isEmpty()) || isFailure) {
							String text = String.valueOf(errorMsg);
							long noOfErrors = Long.valueOf(String.valueOf(cmdCtx.get("NO_OF_ERRORS")));
							String title = isFailure?VCF_IMPORT_FAILED_DUE_TO_FOLLOWING_ERRORS:VCF_IMPORTED_WITH_FOLLOWING_ERRORS;
							if(isFailure) {
								if(errorMsg != null && !text.trim().isEmpty() && noOfErrors >= 1) {
									PipelineUtil.showDialog(title,text, Messages.getMessage(150813), false,true,noOfErrors);
								}
								else {
									JOptionPane.showMessageDialog(MainApp.mainFrame,VCF_IMPORT_FAILED,Messages.getMessage(150813),JOptionPane.ERROR_MESSAGE);
								}
							}
							else {
								PipelineUtil.showDialog(title,text,Messages.getMessage(150813),false,false,noOfErrors);
							}
						} else {
							String infoStr = Messages.getMessage(152315);
							
							JOptionPane.showMessageDialog(MainApp.mainFrame,infoStr,Messages.getMessage(150813),JOptionPane.INFORMATION_MESSAGE);
						}
						
					}
					return true;
				}
			});
			return task;
		}

}
