-- Prepares the report print of the cart documents of company {intercode} for ({cliente_id}, {destinazione_id}) (CreateDocumentActivity via executePreHtmlScript):
-- stamps today's date on their headers. One statement: the whole script is run by a single execSQL.
UPDATE documento SET datadoc = strftime('%Y%m%d', 'now', 'localtime')
WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}' AND intercode = '{intercode}' AND syncstate IS NULL
