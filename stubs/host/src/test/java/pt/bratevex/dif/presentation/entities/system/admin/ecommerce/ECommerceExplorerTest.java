package pt.bratevex.dif.presentation.entities.system.admin.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import example.ExampleBusiness;
import pt.bratevex.dif.ECommerceFactory;
import pt.bratevex.dif.ecommerce.AbstractECommerceBusinessImpl;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.model.IECommerceService;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.model.rules.PaymentRules;
import pt.bratevex.utils.common.DateUtils;

/**
 * The ECommerce Explorer over HTTP, as its view calls it: the payments grid, approving and
 * cancelling from it, and the payment analyser
 */
public class ECommerceExplorerTest {

	private static AdminBrowser browser;

	@BeforeClass
	public static void start() throws Exception {
		browser = new AdminBrowser();
	}

	/**
	 * Starts a waiting payment of the example business with a processor
	 */
	private static EcommercePayments start(String processor, String partialBusinessID) throws Exception {
		PaymentRequest request = AbstractECommerceBusinessImpl.getInstance(ExampleBusiness.class).newPaymentRequest(null);

		request.setAmount(new BigDecimal("10.50"));
		request.getPaymentContext().put("entity", "11111");
		return ECommerceFactory.getImplementation(processor, null).initWebPayment(request, partialBusinessID);
	}

	@Test
	public void theViewHasTheFiltersTheGridAndTheAnalyser() throws Exception {
		String view = new String(browser.send("GET", "stage=ECommerceExplorer", null, null).body(), StandardCharsets.UTF_8);

		assertTrue(view.contains("<option value=\"ECOMMERCE_PAYPAL\">PAYPAL</option>"));
		assertTrue(view.contains("<table id=\"payments\""));
		assertTrue(view.contains("function updatePagamento(id, businessID, newStatus, descOperation)"));
		assertTrue(view.contains("<form id=\"paymentAnalyserForm\">"));
	}

	@Test
	public void theGridShowsTheBoundBusinessesPaymentsByGatewayAndNewestFirst() throws Exception {
		start("ECOMMERCE_REFMB_IMPORT", "EXPL");
		start("ECOMMERCE_REFMB_IMPORT", "EXPL");
		start("ECOMMERCE_DORLEVIO", "EXPLD");
		EcommercePayments stranger = new EcommercePayments();
		stranger.setBusinessId("EXPLS-1");
		stranger.setCreator("NotABoundBusiness");
		stranger.setEcommerceProcessor("ECOMMERCE_REFMB_IMPORT");
		stranger.setStatus(PaymentStatus.W.name());
		stranger.setDateCreation(new Timestamp(System.currentTimeMillis()));
		DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class).getEcommercePaymentsDataSet().insert(stranger);

		JsonObject grid = browser.get("stage=ECommerceExplorer&event=payments&filterBusinessID=EXPL");
		JsonArray rows = grid.getAsJsonArray("rows");
		assertEquals(3, grid.get("total").getAsInt());
		assertEquals("EXPLD-1", rows.get(0).getAsJsonObject().get("businessId").getAsString());
		assertEquals("EXPL-2", rows.get(1).getAsJsonObject().get("businessId").getAsString());
		assertEquals("EXPL-1", rows.get(2).getAsJsonObject().get("businessId").getAsString());
		JsonObject row = rows.get(2).getAsJsonObject();
		assertEquals("W", row.get("StatusCalcField").getAsString());
		assertTrue(row.get("ActionCalcField").getAsString().contains("javascript:updatePagamento(" + row.get("id").getAsLong() + ",'EXPL-1', 'P', 'Approve')"));
		assertTrue(row.get("StatusMessageCalcField").getAsString().contains("showStatusMessage(" + row.get("id").getAsLong() + ")"));
		assertTrue(row.get("statusMessage").getAsString().contains("doInit"));

		grid = browser.get("stage=ECommerceExplorer&event=payments&filterBusinessID=EXPL&start=1&limit=1&fields=businessId,status");
		assertEquals(3, grid.get("total").getAsInt());
		assertEquals("{\"businessId\":\"EXPL-2\",\"status\":\"W\"}", grid.getAsJsonArray("rows").get(0).toString());

		String today = DateUtils.simpleDateToString(new Date());
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		String filter = "stage=ECommerceExplorer&event=payments&filterBusinessID=EXPL&filterStatus=W&filterGateway=ECOMMERCE_REFMB_IMPORT";
		assertEquals(2, browser.get(filter + "&filterCreationDateType=S").get("total").getAsInt());
		assertEquals(2, browser.get(filter + "&filterCreationDateType=E&filterCreationDateFrom=" + today + "&filterCreationDateTo=" + today).get("total").getAsInt());
		String before = DateUtils.simpleDateToString(yesterday.getTime());
		assertEquals(0, browser.get(filter + "&filterCreationDateType=E&filterCreationDateFrom=" + before + "&filterCreationDateTo=" + before).get("total").getAsInt());
		assertEquals(0, browser.get(filter.replace("=W", "=P")).get("total").getAsInt());

		// This month's filter takes the payments of the whole first day of the month
		Calendar firstDay = Calendar.getInstance();
		firstDay.set(Calendar.DAY_OF_MONTH, 1);
		firstDay.set(Calendar.HOUR_OF_DAY, 0);
		firstDay.set(Calendar.MINUTE, 0);
		firstDay.set(Calendar.SECOND, 1);
		EcommercePayments early = start("ECOMMERCE_REFMB_IMPORT", "EXPLM");
		early.setDateCreation(new Timestamp(firstDay.getTimeInMillis()));
		DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class).getEcommercePaymentsDataSet().update(early);
		assertEquals(1, browser.get("stage=ECommerceExplorer&event=payments&filterBusinessID=EXPLM&filterCreationDateType=M").get("total").getAsInt());
	}

	@Test
	public void approvingAndCancellingFromTheGridChangesTheRow() throws Exception {
		EcommercePayments approved = start("ECOMMERCE_DORLEVIO", "GRIDPUT");
		EcommercePayments cancelled = start("ECOMMERCE_DORLEVIO", "GRIDPUT");

		JsonObject grid = browser.put("stage=ECommerceExplorer&event=payments", "{\"id\":\"" + approved.getId() + "\",\"action\":\"P\"}");
		assertEquals(1, grid.get("total").getAsInt());
		assertEquals("P", grid.getAsJsonArray("rows").get(0).getAsJsonObject().get("StatusCalcField").getAsString());
		assertEquals("-", grid.getAsJsonArray("rows").get(0).getAsJsonObject().get("ActionCalcField").getAsString());
		assertTrue(PaymentRules.getInstance().getPaymentRecord(approved.getBusinessId()).getStatusMessage().contains("manually by 'admin'"));

		grid = browser.put("stage=ECommerceExplorer&event=payments", "{\"id\":\"" + cancelled.getId() + "\",\"action\":\"F\"}");
		assertEquals("F", grid.getAsJsonArray("rows").get(0).getAsJsonObject().get("status").getAsString());
		assertEquals(PaymentStatus.F.name(), PaymentRules.getInstance().getPaymentRecord(cancelled.getBusinessId()).getStatus());
	}

	@Test
	public void theAnalyserAddsTheStatusAndCreationDateOfEachBusinessID() throws Exception {
		start("ECOMMERCE_REFMB_IMPORT", "ANALYSE");
		XSSFWorkbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet();
		String[][] cells = { { "Order", "Payment" }, { "1", "ANALYSE-1" }, { "2", "UNKNOWN-1" } };
		for (int r = 0; r < cells.length; r++)
			for (int c = 0; c < 2; c++)
				(sheet.getRow(r) == null ? sheet.createRow(r) : sheet.getRow(r)).createCell(c).setCellValue(cells[r][c]);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		workbook.write(file);

		browser.submit("stage=ECommerceExplorer&event=paymentAnalyserForm", "paymentAnalyserFile", "orders.xlsx", file.toByteArray(),
				"paymentAnalyserBusinessColumnIndex", "B", 200);
		JsonObject process = browser.follow("stage=ECommerceExplorer&event=paymentAnalyserServerProcess");
		assertTrue(process.toString(), process.get("ended").getAsBoolean());
		assertEquals(3, process.get("counter").getAsInt());

		HttpResponse<byte[]> document = browser.send("GET", "stage=ECommerceExplorer&event=paymentAnalyserExcelDocument", null, null);
		assertEquals("attachment; filename=\"result_orders.xlsx\"", document.headers().firstValue("Content-Disposition").get());
		Sheet result = new XSSFWorkbook(new java.io.ByteArrayInputStream(document.body())).getSheetAt(0);
		Row header = result.getRow(0);
		assertEquals("Status", header.getCell(3).getStringCellValue());
		assertEquals("Created", header.getCell(4).getStringCellValue());
		assertEquals("W", result.getRow(1).getCell(3).getStringCellValue());
		assertEquals(DateUtils.simpleDateToString(new Date()), result.getRow(1).getCell(4).getStringCellValue());
		assertEquals("Pagamento 'UNKNOWN-1' não foi encontrado", result.getRow(2).getCell(3).getStringCellValue());
		assertEquals(null, result.getRow(2).getCell(4));
	}
}
