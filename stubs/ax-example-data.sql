-- Stand-in AX data for the example: a supplier, two items, one awizo with two lines.
INSERT INTO WfwVendTableView_Bon (AccountNum, Name, UserLogin, PaymTermId, PaymModeId, Currency, City, ZipCode, Street, VATNum, COMPANY)
    VALUES ('D0001', 'Kable Polska Sp. z o.o.', 'jnowak', '30D', 'PRZELEW', 'PLN', 'Krakow', '30-001', 'Dluga 1', '677-000-00-01', 'TIM');
INSERT INTO WfwInventTableView_Bon (ItemId, ItemName, COMPANY) VALUES ('K-100', 'Kabel YDY 3x2,5', 'TIM'), ('G-200', 'Gniazdo podwojne', 'TIM');
INSERT INTO WfwAwizoTableView_Bon (AwizoNum, VendAccount, DeliveryDate, InventLocationId, COMPANY)
    VALUES ('AW/2026/001', 'D0001', CURRENT_DATE, 'WRO', 'TIM');
INSERT INTO WfwAwizoLineView_Bon (RecordId, AwizoNum, VendAccount, ItemId, Qty, Price, PurchId, PurchLineNum, COMPANY)
    VALUES (1, 'AW/2026/001', 'D0001', 'K-100', 100, 2.35, 'ZAM/001', 1, 'TIM'), (2, 'AW/2026/001', 'D0001', 'G-200', 12, 14.90, 'ZAM/001', 2, 'TIM');
