-- Collections statement of one customer and destination, for printing: one row, column jsonDoc (a DocFullObj),
-- none when nothing is due. One line per open item, oldest due first: document, number, date, due date,
-- amount and amount collected (red when expired, status 1), then the totals.
SELECT '{"transactionID":"nd","formatted":false,"rows":['
|| '{"mm":5,"cs":[{"c":48,"al":"C","t":"SCADENZARIO"}]},'
|| '{"mm":3,"cs":[{"c":48,"t":"' || (SELECT replace(replace(IFNULL(ragso, ''), '\', '\\'), '"', '\"') FROM cliente WHERE cliente_id = '{cliente_id}') || '"}]},'
|| '{"mm":3,"cs":[{"c":48,"t":"' || (SELECT replace(replace(IFNULL(descr, ''), '\', '\\'), '"', '\"') FROM destinazione WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}') || '"}]},'
|| '{"mm":3,"ln":2,"cs":[{"c":6,"t":"Doc."},{"c":6,"t":"Num."},{"c":9,"t":"Data"},{"c":9,"t":"Scad."},{"c":9,"al":"R","t":"Importo"},{"c":9,"al":"R","t":"Incass."}]},'
|| group_concat('{"mm":3,"cs":[{"c":6,"t":"' || IFNULL(s.doctipo, '') || '"},{"c":6,"t":"' || IFNULL(s.numero, '') || '"},'
|| '{"c":9,"t":"' || substr(s.docdata, 7, 2) || '/' || substr(s.docdata, 5, 2) || '/' || substr(s.docdata, 3, 2) || '"},'
|| '{"c":9,"t":"' || substr(s.datascad, 7, 2) || '/' || substr(s.datascad, 5, 2) || '/' || substr(s.datascad, 3, 2) || '","ev":' || (s.status = 1) || '},'
|| '{"c":9,"al":"R","f":"0.00","t":"' || s.importo || '"},{"c":9,"al":"R","f":"0.00","t":"' || s.contabile || '"}]}', ',')
|| ',{"mm":3,"ln":2,"cs":[{"c":48,"t":""}]},'
|| '{"mm":3,"cs":[{"c":30,"t":"Totale"},{"c":9,"al":"R","f":"0.00","t":"' || ROUND(SUM(s.importo), 2) || '"},{"c":9,"al":"R","f":"0.00","t":"' || ROUND(SUM(s.contabile), 2) || '"}]}'
|| ']}' AS jsonDoc
FROM (SELECT sc.*, IFNULL(i.contabile, 0) AS contabile FROM scadenza sc LEFT JOIN incasso i ON i.partita = sc.partita AND i.anno = sc.anno AND i.datascad = sc.datascad
WHERE sc.cliente_id = '{cliente_id}' AND sc.destinazione_id = '{destinazione_id}' ORDER BY sc.datascad, sc.partita) s
GROUP BY s.cliente_id, s.destinazione_id
