-- Stand-in: the AX views that the library reads, as tables of the AX stand-in database, with the
-- columns its queries name. Unqualified names reach the schema dbo.
CREATE TABLE WfwAwizoLineView_Bon (RecordId BIGINT, AwizoNum VARCHAR(40), VendAccount VARCHAR(20), ItemId VARCHAR(40),
    Qty DECIMAL(18, 2), Price DECIMAL(18, 2), PurchId VARCHAR(40), PurchLineNum INT, COMPANY VARCHAR(10));
CREATE TABLE WfwAwizoTableView_Bon (AwizoNum VARCHAR(40), VendAccount VARCHAR(20), DeliveryDate DATE, InventLocationId VARCHAR(20),
    COMPANY VARCHAR(10));
CREATE TABLE WfwVendPackingSlipByAwizoView_Bon (PackingSlipId VARCHAR(40), AwizoNum VARCHAR(40), VendAccount VARCHAR(20),
    DeliveryDate DATE, COMPANY VARCHAR(10));
CREATE TABLE WfwVendPackingSlipTransView_Bon (PackingSlipId VARCHAR(40), VendAccount VARCHAR(20), ItemId VARCHAR(40),
    Qty DECIMAL(18, 2), Price DECIMAL(18, 2), DeliveryDate DATE, InventLocationId VARCHAR(20), COMPANY VARCHAR(10));
CREATE TABLE WfwInventTableView_Bon (ItemId VARCHAR(40), ItemName VARCHAR(200), COMPANY VARCHAR(10));
CREATE TABLE WfwVendTableView_Bon (AccountNum VARCHAR(20), Name VARCHAR(200), UserLogin VARCHAR(60), PaymTermId VARCHAR(20),
    PaymModeId VARCHAR(20), Currency VARCHAR(3), City VARCHAR(60), ZipCode VARCHAR(10), Street VARCHAR(200), VATNum VARCHAR(20),
    COMPANY VARCHAR(10));
CREATE TABLE WfwVendBankAccountView_Bon (VendAccount VARCHAR(20), BankAccountId VARCHAR(60), BankAccountNumber VARCHAR(40),
    COMPANY VARCHAR(10));
CREATE TABLE WfwCustInvoiceJourView_Bon (InvoiceId VARCHAR(40), InvoiceDate DATE, CustAccount VARCHAR(20), SiteTIM VARCHAR(20),
    DueDate DATE, NetAmount DECIMAL(18, 2), GrossAmount DECIMAL(18, 2));
CREATE TABLE WfwCustPackingSlipJourView_Bon (PackingSlipId VARCHAR(40), DeliveryDate DATE, CustAccount VARCHAR(20),
    CreatedBy VARCHAR(60), InvoiceId VARCHAR(40), InventLocationId VARCHAR(20));
CREATE SCHEMA IF NOT EXISTS tim;
CREATE TABLE tim.LM_CustVendTableView (CustAccountNum VARCHAR(20), CustName VARCHAR(200), NIP VARCHAR(20));
CREATE TABLE tim.Wfw_AddChargeCodes (MARKUPCODE VARCHAR(20), TXT VARCHAR(200), COMPANY VARCHAR(10));
