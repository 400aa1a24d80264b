package com.telvizo.genepanel.ui.dialog;

import static com.telvizo.Ui.*;
import static org.junit.Assert.*;

import com.telvizo.genepanel.entities.AuditTrailEntry;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.chain.impl.ContextBase;
import org.junit.BeforeClass;
import org.junit.Test;

public class RuleEntryVCFImportDialogTest {

	private static final String HEADER = "##fileformat=VCFv4.2\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n";

	@BeforeClass
	public static void startApp() throws Exception {
		start();
	}

	/** Imports the VCF as the page does: the file is chosen in the dialog's chooser. */
	private static void importVcf(RuleSet ruleSet_, boolean isRecategorization_, String name_, String lines_) throws Exception {
		Path vcf = dir.resolve(name_);
		Files.writeString(vcf, HEADER + lines_);
		ContextBase context = new ContextBase();
		context.put("CURRENT_RULE_SET", ruleSet_);
		context.put("isRecategorizationVCF", isRecategorization_);
		context.put("IS_DIRTY", false);
		// Queued so that the test thread can wait for the chooser and pick the file.
		later(() -> new RuleEntryVCFImportDialog().loadData(context));
		JFileChooser chooser = waitForShowing(JFileChooser.class);
		edt(() -> {
			chooser.setSelectedFile(vcf.toFile());
			chooser.approveSelection();
			return null;
		});
	}

	@Test
	public void importsTheGoodLinesAndListsTheBadOnes() throws Exception {
		RuleSet ruleSet = new RuleSet();
		ruleSet.setGenomeBuild("GRCh37");
		importVcf(ruleSet, false, "mixed.vcf", "1\t1\t.\tA\tG,AT\t.\t.\t.\nchr1\t4\t.\tTA\tT\t.\t.\t.\n1\t2\t.\tG\tT\t.\t.\t.\n"
				+ "chr9\t1\t.\tA\tG\t.\t.\t.\n1\tx\n");
		// The mismatch is asked about first; answering Yes keeps that line, and the other two bad
		// lines are listed afterwards.
		assertTrue(answer(JOptionPane.YES_OPTION).contains("Line 5: Ref G does not match the reference genome (C) at chr1:2."));
		assertEquals("The VCF was imported with these errors (2)\nLine 6: Position 1 is outside chromosome chr9 of the reference genome.\n"
				+ "Line 7: The line has fewer than 5 columns.\n\n", answer(JOptionPane.OK_OPTION));
		List<RuleEntry> ruleEntries = ruleSet.getRuleEntries();
		assertEquals("[0:0, 0:1, 3:-1, 1:0]", ruleEntries.stream().map(e -> e.getStart() + ":" + e.getType()).collect(Collectors.toList()).toString());
		List<AuditTrailEntry> audit = ruleSet.getRuleSetAudit().getAuditTrail();
		// One import of four rules writes three audit entries, and the first one names the file.
		assertEquals(3, audit.size());
		assertTrue(audit.get(0).getNewValue().endsWith("mixed.vcf"));

		importVcf(ruleSet, true, "recategorization.vcf", "1\t12\t.\tT\tA\t.\t.\tOLD_CATEGORY=*;NEW_CATEGORY=Likely_Benign\n");
		assertEquals("The VCF was imported.\n", answer(JOptionPane.OK_OPTION));
		RuleEntry recategorization = ruleSet.getReCategorizationRule().getRuleEntries().get(0);
		// Underscores in NEW_CATEGORY become spaces, and the * old category is kept as is.
		assertEquals("* Likely Benign", recategorization.getOldValue() + " " + recategorization.getNewValue());
	}

	@Test
	public void failsWhenNoLineIsGood() throws Exception {
		RuleSet ruleSet = new RuleSet();
		ruleSet.setGenomeBuild("GRCh37");
		importVcf(ruleSet, false, "bad.vcf", "chrZ\t1\t.\tA\tG\t.\t.\t.\n");
		// chrZ is not among the allowed names, so the only line fails and with it the whole
		// import.
		assertEquals("The VCF import failed with these errors (1)\nLine 3: Chromosome chrZ is not valid.\n\n", answer(JOptionPane.OK_OPTION));
		// Neither line has a usable category pair: Good is unknown, and the second line has no
		// OLD_CATEGORY.
		importVcf(ruleSet, true, "badcategories.vcf", "1\t1\t.\tA\tG\t.\t.\tOLD_CATEGORY=Benign;NEW_CATEGORY=Good\n1\t1\t.\tA\tC\t.\t.\tNEW_CATEGORY=Benign\n");
		assertTrue(answer(JOptionPane.OK_OPTION).contains("The categories of all entries are missing or unknown"));
		assertTrue(ruleSet.getRuleEntries().isEmpty());
	}
}
