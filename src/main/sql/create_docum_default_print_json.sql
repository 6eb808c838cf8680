-- Print of the cart documents of company {intercode} for ({cliente_id}, {destinazione_id}), default layout (CreateDocumentActivity via queryHtml).
-- One SELECT: its column jsonDoc holds the document's rows as DocRowObj JSON objects joined by commas, 48 characters wide.
-- {titolo} comes from the destination's printlayout JSON, {C1002_DOCLOTTOPRINT} and {C1002_DOCFOOTER} from the options.
SELECT group_concat(r, ',') AS jsonDoc FROM (
SELECT 1 AS k, 0 AS n, '{"mm":6,"ln":2,"pb":-1,"cs":[' || '{"c":48,"al":"C","t":"' || replace(replace(COALESCE('{titolo}', ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}' AS r
UNION ALL
SELECT 2, 1, '{"mm":4,"ln":0,"pb":-1,"cs":[' || '{"c":48,"al":"L","t":"' || replace(replace(COALESCE(azienda, ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":1}' || ']}' FROM azienda WHERE intercode = '{intercode}'
UNION ALL
SELECT 2, 2, '{"mm":4,"ln":0,"pb":-1,"cs":[' || '{"c":48,"al":"L","t":"' || replace(replace(COALESCE(indirizzo, ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}' FROM azienda WHERE intercode = '{intercode}'
UNION ALL
SELECT 2, 3, '{"mm":4,"ln":2,"pb":-1,"cs":[' || '{"c":48,"al":"L","t":"' || replace(replace(COALESCE('P.IVA ' || piva, ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}' FROM azienda WHERE intercode = '{intercode}'
UNION ALL
SELECT 3, 1, '{"mm":4,"ln":0,"pb":-1,"cs":[' || '{"c":48,"al":"L","t":"' || replace(replace(COALESCE('Cliente: ' || ragso, ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}' FROM destinazione WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}'
UNION ALL
SELECT 3, 2, '{"mm":4,"ln":0,"pb":-1,"cs":[' || '{"c":48,"al":"L","t":"' || replace(replace(COALESCE(indirizzo || ' - ' || citta, ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}' FROM destinazione WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}'
UNION ALL
SELECT 3, 3, '{"mm":4,"ln":2,"pb":-1,"cs":[' || '{"c":48,"al":"L","t":"' || replace(replace(COALESCE('P.IVA ' || piva, ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}' FROM destinazione WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}'
UNION ALL
SELECT 4, 0, '{"mm":4,"ln":1,"pb":-1,"cs":[' || '{"c":48,"al":"L","t":"' || replace(replace(COALESCE(COALESCE(t.descr, o.doctipo) || ' n. ' || COALESCE(o.progressivo, '') || ' del ' || substr(o.datadoc, 7, 2) || '/' || substr(o.datadoc, 5, 2) || '/' || substr(o.datadoc, 1, 4), ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}' FROM documento o LEFT JOIN doctipo t ON t.doctipo = o.doctipo WHERE o.cliente_id = '{cliente_id}' AND o.destinazione_id = '{destinazione_id}' AND o.intercode = '{intercode}' AND o.syncstate IS NULL
UNION ALL
SELECT 5, 0, '{"mm":4,"ln":2,"pb":-1,"cs":[' || '{"c":22,"al":"L","t":"' || replace(replace(COALESCE('Articolo', ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ',' || '{"c":6,"al":"R","t":"' || replace(replace(COALESCE('Qnt', ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ',' || '{"c":4,"al":"L","t":"' || replace(replace(COALESCE('UM', ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ',' || '{"c":8,"al":"R","t":"' || replace(replace(COALESCE('Prezzo', ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ',' || '{"c":8,"al":"R","t":"' || replace(replace(COALESCE('Importo', ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}'
UNION ALL
SELECT 6, r.id * 10, '{"mm":4,"ln":0,"pb":-1,"cs":[' || '{"c":22,"al":"L","t":"' || replace(replace(COALESCE(COALESCE(a.descr, r.articolo_id), ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ',' || '{"c":6,"al":"R","t":"' || replace(replace(COALESCE(printf('%g', CASE r.movtipo WHEN '+' THEN -1 ELSE 1 END * r.qnt), ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ',' || '{"c":4,"al":"L","t":"' || replace(replace(COALESCE(r.umisu, ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ',' || '{"c":8,"al":"R","t":"' || replace(replace(COALESCE(printf('%.2f', r.prezzo), ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ',' || '{"c":8,"al":"R","t":"' || replace(replace(COALESCE(printf('%.2f', CASE r.movtipo WHEN '+' THEN -1 ELSE 1 END * r.tot), ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}' FROM docriga r LEFT JOIN articolo a ON a.articolo_id = r.articolo_id WHERE r.cliente_id = '{cliente_id}' AND r.destinazione_id = '{destinazione_id}' AND r.intercode = '{intercode}' AND r.syncstate IS NULL
UNION ALL
SELECT 6, r.id * 10 + 1, '{"mm":4,"ln":0,"pb":-1,"cs":[' || '{"c":48,"al":"L","t":"' || replace(replace(COALESCE('  Lotto ' || r.lotto || COALESCE(' scad. ' || r.lottodasca, ''), ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}' FROM docriga r WHERE r.cliente_id = '{cliente_id}' AND r.destinazione_id = '{destinazione_id}' AND r.intercode = '{intercode}' AND r.syncstate IS NULL AND '{C1002_DOCLOTTOPRINT}' = '1' AND r.lotto IS NOT NULL AND r.lotto NOT IN ('', 'nd')
UNION ALL
SELECT 6, r.id * 10 + 2, '{"mm":4,"ln":0,"pb":-1,"cs":[' || '{"c":22,"al":"L","t":"' || replace(replace(COALESCE('  Omaggio', ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ',' || '{"c":6,"al":"R","t":"' || replace(replace(COALESCE(printf('%g', COALESCE(r.oma1, 0) + COALESCE(r.oma2, 0) + COALESCE(r.oma3, 0) + COALESCE(r.oma4, 0)), ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ',' || '{"c":20,"al":"L","t":"' || replace(replace(COALESCE(r.umisu, ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}' FROM docriga r WHERE r.cliente_id = '{cliente_id}' AND r.destinazione_id = '{destinazione_id}' AND r.intercode = '{intercode}' AND r.syncstate IS NULL AND COALESCE(r.oma1, 0) + COALESCE(r.oma2, 0) + COALESCE(r.oma3, 0) + COALESCE(r.oma4, 0) > 0
UNION ALL
SELECT 7, 1, '{"mm":4,"ln":0,"pb":-1,"cs":[' || '{"c":32,"al":"R","t":"' || replace(replace(COALESCE('Imponibile', ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ',' || '{"c":16,"al":"R","t":"' || replace(replace(COALESCE(printf('%.2f', COALESCE(SUM(CASE r.movtipo WHEN '+' THEN -1 ELSE 1 END * r.tot), 0)), ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}' FROM docriga r WHERE r.cliente_id = '{cliente_id}' AND r.destinazione_id = '{destinazione_id}' AND r.intercode = '{intercode}' AND r.syncstate IS NULL
UNION ALL
SELECT 7, 2, '{"mm":4,"ln":0,"pb":-1,"cs":[' || '{"c":32,"al":"R","t":"' || replace(replace(COALESCE('IVA', ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ',' || '{"c":16,"al":"R","t":"' || replace(replace(COALESCE(printf('%.2f', COALESCE(SUM(CASE r.movtipo WHEN '+' THEN -1 ELSE 1 END * r.tot * r.iva / 100.0), 0)), ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}' FROM docriga r WHERE r.cliente_id = '{cliente_id}' AND r.destinazione_id = '{destinazione_id}' AND r.intercode = '{intercode}' AND r.syncstate IS NULL
UNION ALL
SELECT 7, 3, '{"mm":5,"ln":2,"pb":-1,"cs":[' || '{"c":32,"al":"R","t":"' || replace(replace(COALESCE('Totale documento', ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ',' || '{"c":16,"al":"R","t":"' || replace(replace(COALESCE(printf('%.2f', COALESCE(SUM(CASE r.movtipo WHEN '+' THEN -1 ELSE 1 END * r.tot * (1 + r.iva / 100.0)), 0)), ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}' FROM docriga r WHERE r.cliente_id = '{cliente_id}' AND r.destinazione_id = '{destinazione_id}' AND r.intercode = '{intercode}' AND r.syncstate IS NULL
UNION ALL
SELECT 8, 0, '{"mm":4,"ln":0,"pb":-1,"cs":[' || '{"c":48,"al":"L","t":"' || replace(replace(COALESCE('{C1002_DOCFOOTER}', ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}'
UNION ALL
SELECT 9, 0, '{"mm":5,"ln":0,"pb":-1,"cs":[' || '{"c":48,"al":"L","t":"' || replace(replace(COALESCE('Firma del cliente', ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0}' || ']}'
UNION ALL
SELECT 9, 1, '{"mm":20,"ln":0,"pb":-1,"cs":[' || '{"c":48,"al":"L","t":"' || replace(replace(COALESCE('', ''), '\', '\\'), '"', '\"') || '","ln":0,"ev":0,"g":"sign"}' || ']}'
ORDER BY 1, 2)
