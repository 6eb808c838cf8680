-- Run when a customer group is opened ({resetdoc} = 1) and after one of its documents is saved ({resetdoc} = 0).
-- On opening, the group's cart (lines and headers not yet saved) starts again empty.
DELETE FROM docriga WHERE {resetdoc} = 1 AND syncstate IS NULL AND stato = 'open' AND cliente_id IN (SELECT cliente_id FROM destinazione WHERE groupflag = '{groupflag}');
DELETE FROM documentoiva WHERE {resetdoc} = 1 AND syncstate IS NULL AND cliente_id IN (SELECT cliente_id FROM destinazione WHERE groupflag = '{groupflag}');
DELETE FROM documento WHERE {resetdoc} = 1 AND syncstate IS NULL AND stato = 'open' AND cliente_id IN (SELECT cliente_id FROM destinazione WHERE groupflag = '{groupflag}')
