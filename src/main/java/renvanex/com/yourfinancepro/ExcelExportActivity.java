/*
 * Builds an .xls spreadsheet from the signed-in user's gains, costs, transfers and duties and
 * hands it to another app through the share chooser. onCreate loads all four lists from the
 * database once, keyed by the "login" extra of the starting intent. Choosing the hint menu item
 * then writes one sheet for each checked box into a workbook and saves it to the app's private
 * files directory. If the file can be read back, it is offered through a FileProvider URI. The
 * screen closes after each export.
 */
package renvanex.com.yourfinancepro;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.Toast;

import renvanex.com.yourfinancepro.model.Duty;
import renvanex.com.yourfinancepro.model.Operation;
import renvanex.com.yourfinancepro.model.Transfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class ExcelExportActivity extends AppCompatActivity {

    /**
     * These are set anew on each export to the fixed output file, and the readability check before
     * sharing reads them.
     */
    private String filePath;
    private File file;

    private CheckBox gainCheckBox;
    private CheckBox costCheckBox;
    private CheckBox transfersCheckBox;
    private CheckBox dutiesCheckBox;

    /**
     * These are snapshots taken in onCreate. An export writes these lists, so records added while
     * this screen is open do not reach the file.
     */
    private ArrayList<Operation> gain;
    private ArrayList<Operation> cost;
    private ArrayList<Transfer> transfers;
    private ArrayList<Duty> duties;

    private DBConnection db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.excel_export);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        gainCheckBox = (CheckBox) findViewById(R.id.gainCheckBox);
        gainCheckBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        costCheckBox = (CheckBox) findViewById(R.id.costCheckBox);
        costCheckBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        transfersCheckBox = (CheckBox) findViewById(R.id.transfersCheckBox);
        transfersCheckBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        dutiesCheckBox = (CheckBox) findViewById(R.id.dutiesCheckBox);
        dutiesCheckBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));

        db = FinanceApplication.getInstance().getDBConnection();

        // The starting intent supplies the user's login as the "login" extra, and each of the four
        // queries is keyed by that same value.
        gain = db.getGain(getIntent().getStringExtra("login"));
        cost = db.getCost(getIntent().getStringExtra("login"));
        transfers = db.getTransfers(getIntent().getStringExtra("login"));
        duties = db.getDuty(getIntent().getStringExtra("login"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // R.menu.hint supplies the item whose id, hint_item, starts the export handled below.
        getMenuInflater().inflate(R.menu.hint, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the screen. Because home is not hint_item, the method then falls through to
        // the superclass result in the last branch.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.hint_item) {

            // HSSF produces the binary .xls format. The whole workbook stays in memory until it is
            // written below.
            HSSFWorkbook workbook = new HSSFWorkbook();

            // Each checked box gets a sheet of its own, in the order gain, cost, transfers, duties.
            if (gainCheckBox.isChecked()) {

                Sheet sheetGain = workbook.createSheet(getString(R.string.gain));

                // Rows start at index 0 with no header row, and the row index equals the list
                // index. For example, three gains fill rows 0 to 2, each with score, category, sum
                // and date in columns 0 to 3.
                for (int i = 0 ; i < gain.size() ; i++) {
                    Operation operation = gain.get(i);
                    Row row = sheetGain.createRow(i);
                    Cell cellScore = row.createCell(0);
                    cellScore.setCellValue(operation.getScoreName());
                    Cell cellCategory = row.createCell(1);
                    cellCategory.setCellValue(operation.getCategory());
                    Cell cellSum = row.createCell(2);
                    cellSum.setCellValue(operation.getSum());
                    Cell cellDate = row.createCell(3);
                    cellDate.setCellValue(operation.getDate());
                }
            }
            if (costCheckBox.isChecked()) {

                Sheet sheetCost = workbook.createSheet(getString(R.string.cost));

                for (int i = 0 ; i < cost.size() ; i++) {
                    Operation operation = cost.get(i);
                    Row row = sheetCost.createRow(i);
                    Cell cellScore = row.createCell(0);
                    cellScore.setCellValue(operation.getScoreName());
                    Cell cellCategory = row.createCell(1);
                    cellCategory.setCellValue(operation.getCategory());
                    Cell cellSum = row.createCell(2);
                    cellSum.setCellValue(operation.getSum());
                    Cell cellDate = row.createCell(3);
                    cellDate.setCellValue(operation.getDate());
                }
            }
            if (transfersCheckBox.isChecked()) {

                Sheet sheetTransfers = workbook.createSheet(getString(R.string.transfers));

                // Transfer rows put the source and target score in the first two columns, where
                // operation rows hold score and category.
                for (int i = 0 ; i < transfers.size() ; i++) {
                    Transfer transfer = transfers.get(i);
                    Row row = sheetTransfers.createRow(i);
                    Cell cellFromScore = row.createCell(0);
                    cellFromScore.setCellValue(transfer.getScoreFrom());
                    Cell cellToScore = row.createCell(1);
                    cellToScore.setCellValue(transfer.getScoreTo());
                    Cell cellSum = row.createCell(2);
                    cellSum.setCellValue(transfer.getSum());
                    Cell cellDate = row.createCell(3);
                    cellDate.setCellValue(transfer.getDate());
                }

            }
            if (dutiesCheckBox.isChecked()) {

                Sheet sheetDuties = workbook.createSheet(getString(R.string.duties));

                // Duty rows have only three columns: person name, sum and date.
                for (int i = 0 ; i < duties.size() ; i++) {
                    Duty duty = duties.get(i);
                    Row row = sheetDuties.createRow(i);
                    Cell cellScore = row.createCell(0);
                    cellScore.setCellValue(duty.getPersonName());
                    Cell cellSum = row.createCell(1);
                    cellSum.setCellValue(duty.getSum());
                    Cell cellDate = row.createCell(2);
                    cellDate.setCellValue(duty.getDate());
                }
            }

            try {
                // The name is fixed, so each export replaces the previous file in the app's
                // private files directory.
                filePath = getFilesDir().getAbsolutePath() + "/" + "finance.xls";
                file = new File(filePath);
                workbook.write(new FileOutputStream(file));
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // The workbook is closed after the write attempt, whether that attempt succeeded
                // or not.
                workbook.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Sharing goes ahead only when the file is on disk and readable. Otherwise a long
            // toast reports the attachment error.
            if (file.exists() && file.canRead()) {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The app's private file reaches the receiving app through the FileProvider, with a
                // read grant.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                // The stream extra carries the content URI, and the flag grants the chosen app
                // read access to that URI.
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                // The chooser lets the user pick the receiving app. Both the subject and the
                // chooser title are fixed literal strings.
                startActivity(Intent.createChooser(sharingIntent, "Send email"));

            } else {

                Toast.makeText(ExcelExportActivity.this,
                        "Attachment Error",
                        Toast.LENGTH_LONG).show();
            }
            // The screen closes in both branches, right after it starts the chooser or shows the
            // toast.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
