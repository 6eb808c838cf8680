-- Saves the cart of ({cliente_id}, {destinazione_id}) as documents (CreateDocumentActivity, DatabaseHelper.createDocument).
-- One movement (transaction) per save; query 36 then fills its agent, document JSON, signature and position.
-- The cart's lines, headers and VAT rows get the movement's transaction id and syncstate 0 (to send at the next sync).
INSERT INTO movimento (transactionid, cliente_id, destinazione_id, datetime, descr, tot, syncstate)
SELECT '{cliente_id}-{destinazione_id}-' || strftime('%Y%m%d%H%M%S', 'now', 'localtime'), '{cliente_id}', '{destinazione_id}', datetime('now', 'localtime'),
 (SELECT descr FROM destinazione WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}'),
 SUM(CASE movtipo WHEN '+' THEN -tot ELSE tot END), 0
FROM docriga WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}' AND syncstate IS NULL HAVING COUNT(*) > 0;
UPDATE docriga SET stato = 'closed', syncstate = 0,
 transactionid = (SELECT MAX(transactionid) FROM movimento WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}' AND content IS NULL)
WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}' AND syncstate IS NULL;
UPDATE documento SET stato = 'closed', syncstate = 0,
 transactionid = (SELECT MAX(transactionid) FROM movimento WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}' AND content IS NULL)
WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}' AND syncstate IS NULL;
UPDATE documentoiva SET stato = 'closed', syncstate = 0,
 transactionid = (SELECT MAX(transactionid) FROM movimento WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}' AND content IS NULL)
WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}' AND syncstate IS NULL
