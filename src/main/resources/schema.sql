CREATE TABLE IF NOT EXISTS sfa_user (
    id text PRIMARY KEY,
    username text,
    user_authority_urn text,
    pem text
);

CREATE TABLE IF NOT EXISTS test_definition (
    id text PRIMARY KEY,
    type text,
    max_test_duration_ms bigint
);

CREATE TABLE IF NOT EXISTS test_instance (
    id serial PRIMARY KEY,
    test_definition_id text REFERENCES test_definition (id)
);

CREATE TABLE IF NOT EXISTS server_glimpse (
    server_id integer PRIMARY KEY,
    node_count integer,
    available_node_count integer,
    health_status text,
    health_message text
);
