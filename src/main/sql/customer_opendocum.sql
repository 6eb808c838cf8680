-- Reopens the saved, not yet sent documents of ({cliente_id}, {destinazione_id}) for editing (item lists, "open document?" = yes):
-- their lines go back into the cart, their headers, VAT rows and movement are dropped (the summary and the save write them again).
DELETE FROM movimento WHERE syncstate = 0 AND transactionid IN (SELECT transactionid FROM docriga WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}' AND syncstate = 0);
DELETE FROM documentoiva WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}' AND syncstate = 0;
DELETE FROM documento WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}' AND syncstate = 0;
UPDATE docriga SET stato = 'open', syncstate = NULL, transactionid = NULL WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}' AND syncstate = 0
